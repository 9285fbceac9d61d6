package de.zalderen.artprogressdialog.model;

import android.content.Context;
import android.content.res.Resources;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

/**
 * Loads the dialogs' animations from res/anim. A &lt;set&gt; root (modal_in, modal_out) comes back
 * as an AnimationSet, which the dialogs cast it to.
 */
public class OptAnimationLoader {

    public static Animation loadAnimation(Context context, int id) throws Resources.NotFoundException {
        return AnimationUtils.loadAnimation(context, id);
    }
}
