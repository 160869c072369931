// Stand-in for Glide's SimpleTarget: receives the loaded resource.
package com.bumptech.glide.request.target;

import com.bumptech.glide.request.transition.Transition;

public abstract class SimpleTarget<Z> {

    public abstract void onResourceReady(Z resource, Transition<? super Z> transition);
}
