/*
 * A runnable that points an avatar's image at a URL, setting it only when it differs from the URL
 * the image already holds, so an equal URL leaves the image untouched.
 */
package app.ui2;

import com.rensator.messenger.components.Avatar;

public final class AvatarUrlTask implements Runnable {

    public final Avatar avatar;
    public final String url;
    public final int mode;

    public AvatarUrlTask(Avatar avatar, String url, int mode) {
        this.mode = mode;
        this.avatar = avatar;
        this.url = url;
    }

    @Override
    public void run() {
        Avatar avatar = this.avatar;
        String url = this.url;
        // Mode 0 first refreshes the avatar's verifications; every other mode only compares and
        // sets the URL.
        switch (this.mode) {
            case 0:
                avatar.updateVerifications();
                if (!url.equals(avatar.avatarImage.getUrl())) {
                    avatar.avatarImage.setUrl(url);
                    return;
                }
                return;
            default:
                if (!url.equals(avatar.avatarImage.getUrl())) {
                    avatar.avatarImage.setUrl(url);
                    return;
                }
                return;
        }
    }
}
