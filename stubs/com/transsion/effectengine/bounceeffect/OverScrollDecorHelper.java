// Stand-in for the over-scroll bounce effect library: a visual effect only, so it does nothing.
package com.transsion.effectengine.bounceeffect;

import android.view.View;

public class OverScrollDecorHelper {
    public static void setUpOverScroll(View view) {
    }
}
