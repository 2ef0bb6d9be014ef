/*
 * Runs one UI step for WebActivity chosen by the action code. Codes 0, 2, 3 and 4 each show the
 * progress indicator. Code 1 has the WebView run a script that passes the page's html element
 * markup to window.SAML_JAVASCRIPT.process. Any other code shows an error message and finishes the
 * activity.
 */
package app.ui;

import com.rensator.android.library.StringResourceIds;
import com.rensator.messenger.WebActivity;

import app.dialog.DialogUtils;

public final class WebActionTask implements Runnable {
   public final int action;
   public final WebActivity activity;

   public WebActionTask(WebActivity activity, int action) {
      this.action = action;
      this.activity = activity;
   }

   @Override
   public void run() {
      switch(this.action) {
      case 0:
         this.activity.setProgressVisible(true);
         return;
      case 1:
         // A javascript: URL runs the script inside the page already loaded. It reaches app code
         // only if an object named SAML_JAVASCRIPT has been exposed to this WebView.
         this.activity.webView.loadUrl("javascript:window.SAML_JAVASCRIPT.process(document.getElementsByTagName('html')[0].innerHTML);");
         return;
      case 2:
         this.activity.setProgressVisible(true);
         return;
      case 3:
         this.activity.setProgressVisible(true);
         return;
      case 4:
         this.activity.setProgressVisible(true);
         return;
      default:
         DialogUtils.showMessage(this.activity, StringResourceIds.web_activity_error_message, false, true);
         this.activity.finish();
      }
   }
}
