// Stand-in for Glide's Transition: the animation handed with a resource; this stand-in never animates and hands null.
package com.bumptech.glide.request.transition;

public interface Transition<R> {
}
