/*
 * Contract for a view group that stores and returns a ViewRevealManager.
 */
package app.melsavik.com.zaik_ar.animation;

public interface RevealViewGroup {

    public void setViewRevealManager(ViewRevealManager revealManager);

    public ViewRevealManager getViewRevealManager();

}
