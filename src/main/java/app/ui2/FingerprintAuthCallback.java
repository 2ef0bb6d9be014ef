/*
 * Receives fingerprint authentication results and hands each to the status text's thread by
 * posting a task on that view. Failure, help and success post a task carrying one of three ids,
 * errors post an error task with the code and the value 7, and every post is skipped while the
 * status text is null.
 */
package app.ui2;

import android.hardware.fingerprint.FingerprintManager;

import app.tasks.AuthErrorRunnable;

public final class FingerprintAuthCallback extends FingerprintManager.AuthenticationCallback
{
	/**
	 * Ids that tell the shared task which callback posted it.
	 */
	private static final int TASK_ID_ON_HELP = 0;
	private static final int TASK_ID_ON_SUCCESS = 1;
	private static final int TASK_ID_ON_FAILED = 2;

	public final FingerprintPopup dialog;
	
	public FingerprintAuthCallback(FingerprintPopup dialog)
	{
		this.dialog = dialog;
	}
	
	@Override
	public void onAuthenticationError(final int errMsgId, final CharSequence errString)
	{
		super.onAuthenticationError(errMsgId, errString);
        
		// A cancel error within the first 200 ms after the dialog was shown is ignored.
		if(errMsgId == FingerprintManager.FINGERPRINT_ERROR_CANCELED && System.currentTimeMillis() - dialog.startTime < 200) return;
		
		if(FingerprintPopup.statusText != null)
			FingerprintPopup.statusText.post(new AuthErrorRunnable(errMsgId, 7, this));
	}
    
	@Override
	public void onAuthenticationFailed()
	{
		super.onAuthenticationFailed();
        
		if(FingerprintPopup.statusText != null)
			FingerprintPopup.statusText.post(new FingerprintCallbackTask(this, TASK_ID_ON_FAILED));
	}
    
	@Override
	public void onAuthenticationHelp(final int helpMsgId, final CharSequence helpString)
	{
		super.onAuthenticationHelp(helpMsgId, helpString);
       
		if(FingerprintPopup.statusText != null)
			FingerprintPopup.statusText.post(new FingerprintCallbackTask(this, TASK_ID_ON_HELP));
	}
    
	@Override
	public void onAuthenticationSucceeded(final FingerprintManager.AuthenticationResult result)
	{
		super.onAuthenticationSucceeded(result);
        
		// These popup fields are written in the callback itself, before the success task is
		// posted.
		dialog.cancelSignal = null;
		dialog.listening = true;
		
		if(FingerprintPopup.statusText != null)
			FingerprintPopup.statusText.post(new FingerprintCallbackTask(this, TASK_ID_ON_SUCCESS));
	}
}
