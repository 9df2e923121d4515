package app.melsavik.com.zaik_ar.animation;

/**
 * Named by RevealViewGroup; nothing implements that interface, so this holds nothing.
 */
public class ViewRevealManager {
}
