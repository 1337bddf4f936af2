/*
 * Sends every touch event through a GestureDetector from onInterceptTouchEvent. A completed tap
 * over an item is reported to onItemClick and intercepted. A long press is caught by the
 * detector's onLongPress callback and reported to onLongItemClick for the item under the finger.
 * Both report only children that have a valid adapter position.
 */
package com.app.hurrah.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/** Reports taps and long presses on the items of the RecyclerView it is added to. */
public class RecyclerItemClickListener implements RecyclerView.OnItemTouchListener {

    public interface OnItemClickListener {
        void onItemClick(View view, int position);

        void onLongItemClick(View view, int position);
    }

    private final OnItemClickListener mListener;
    private final GestureDetector mGestureDetector;
    /**
     * Replaced on each intercepted event with the list that event came from, so onLongPress looks
     * up items in the list that received the press.
     */
    private RecyclerView mRecyclerView;

    public RecyclerItemClickListener(Context context, final RecyclerView recyclerView, OnItemClickListener listener) {
        mListener = listener;
        mRecyclerView = recyclerView;
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // Returning true makes the detector's onTouchEvent report true only for the
                // release that ends a single tap. Down, move and scroll events give false.
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                // the list the press happened on (the one this listener was added to)
                View child = mRecyclerView.findChildViewUnder(e.getX(), e.getY());
                if (child != null) {
                    int position = mRecyclerView.getChildAdapterPosition(child);
                    // NO_POSITION is skipped; a child can have no adapter position while it is
                    // being removed or the layout is pending.
                    if (position != RecyclerView.NO_POSITION) {
                        mListener.onLongItemClick(child, position);
                    }
                }
            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView view, MotionEvent e) {
        mRecyclerView = view;
        // every event goes to the detector, so it sees whole gestures (long press included)
        boolean tapped = mGestureDetector.onTouchEvent(e);
        View child = view.findChildViewUnder(e.getX(), e.getY());
        if (tapped && child != null) {
            int position = view.getChildAdapterPosition(child);
            if (position != RecyclerView.NO_POSITION) {
                mListener.onItemClick(child, position);
                // Returning true takes over the rest of the gesture, so the child receives a
                // cancel instead of the release.
                return true;
            }
        }
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView view, MotionEvent motionEvent) {
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }
}
