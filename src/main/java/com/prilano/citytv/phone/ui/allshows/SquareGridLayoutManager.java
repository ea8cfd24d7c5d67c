/*
 * A GridLayoutManager built from a span count, an orientation and a reverse-layout flag. Its
 * onMeasure override hands straight to GridLayoutManager, so measuring works exactly as in the
 * parent class.
 */
package com.prilano.citytv.phone.ui.allshows;

import android.content.Context;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class SquareGridLayoutManager extends GridLayoutManager {

        /**
         * The constructor arguments are passed through unchanged, so the span count and
         * orientation act just as they do in GridLayoutManager.
         */
        public SquareGridLayoutManager(Context context, int spanCount, int orientation, boolean reverseLayout) {
            super(context, spanCount, orientation, reverseLayout);
        }

                @Override
                public void onMeasure(RecyclerView.Recycler recycler, RecyclerView.State state, int widthSpec, int heightSpec) {
                    super.onMeasure(recycler, state, widthSpec, heightSpec);
                }

         }
