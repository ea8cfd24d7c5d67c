/*
 * Shows one page of the schedule pager as a vertical list of one date's broadcasts, rebuilt from
 * the fragment arguments. newInstance packs the page index, title and a copy of the map into a
 * Bundle. onCreateView unpacks the map and hands it to ScheduleCellAdapter, whose row clicks go to
 * the hosting ApplicationActivity as a live-stream request by title. Between onStart and onStop
 * each instance is subscribed to the default EventBus, so a scroll event posted by one page
 * scrolls the other subscribed pages by the same deltas.
 */
package com.prilano.citytv.phone.ui.schedule;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prilano.citytv.phone.ApplicationActivity;
import com.prilano.citytv.phone.R;
import com.prilano.citytv.phone.model.BroadcastScheduleJava;

import java.util.TreeMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ScheduleCellFragment extends Fragment {
    /**
     * Carries scroll deltas from onScrolled to the subscribed pages; onEventBusEvent reads the
     * fields directly.
     */
    private static final class OnScrollEvent {
        private final int x;
        private final int y;
        private OnScrollEvent(int x, int y) {
            this.x=x;
            this.y=y;
        }
    }
    /**
     * Pairs a layout resource id with one date's broadcast map.
     */
    public static final class  ScheduleCellModel {
        public final int layoutId;
        public final TreeMap<String, BroadcastScheduleJava> scheduleCellMap;
        public ScheduleCellModel( int layoutId, TreeMap<String, BroadcastScheduleJava> scheduleCellMap) {
            this.layoutId=layoutId;
            this.scheduleCellMap =scheduleCellMap;
        }
    }
    public static final String NAME = ScheduleCellFragment.class.getSimpleName();
    /**
     * Argument keys written by newInstance and read back in onCreateView and onScrolled.
     */
    public static final String PAGE = "PAGE";
    public static final String TITLE = "TITLE";
    public static final String MAP = "MAP";
    public static final String FAKE = "FAKE";
    protected RecyclerView scheduleCellView;
    protected RecyclerView.LayoutManager layoutManager;
    private CoordinatedHeader header; private View anchor;
    private TreeMap<String, BroadcastScheduleJava> scheduleCellMap;
    interface OnLiveClickListener {
        void onLiveClick(BroadcastScheduleJava broadcastSchedule);
    }
    /**
     * The map is copied into a new TreeMap, or replaced by an empty one when null, so the Bundle
     * holds its own Serializable TreeMap and the instanceof check in onCreateView passes.
     */
    public static ScheduleCellFragment newInstance(int position, String title, TreeMap<String, BroadcastScheduleJava> broadcastScheduleList) {
        ScheduleCellFragment fragment = new ScheduleCellFragment();
        Bundle args = new Bundle();
        args.putInt(PAGE, position);
        args.putString(TITLE, title);
        args.putSerializable(MAP ,broadcastScheduleList!=null?new TreeMap<>(broadcastScheduleList):new TreeMap<>());
        fragment.setArguments(args);
        return fragment;
    }
    /**
     * The framework recreates fragments through this empty constructor, so all page state has to
     * come back through the arguments.
     */
    public ScheduleCellFragment() {
    }
    @Override public View onCreateView(LayoutInflater layoutInflater, ViewGroup container, Bundle savedInstanceState) {
        View v = layoutInflater.inflate(R.layout.schedulefragment_viewpager_cell, container, false);
        // Anything other than a TreeMap is ignored, leaving scheduleCellMap at its earlier value
        // (null on a first creation), and that value is what the adapter receives.
        if (requireArguments().getSerializable(MAP) instanceof TreeMap){
            scheduleCellMap = (TreeMap<String, BroadcastScheduleJava>) requireArguments().getSerializable(MAP);
        }
        layoutManager = new LinearLayoutManager(container.getContext());
        scheduleCellView = v.findViewById(R.id.scheduleCellView);
        // The cast requires the host to be an ApplicationActivity; a click passes only the
        // broadcast's title on.
        ScheduleCellAdapter scheduleCellAdapter = new ScheduleCellAdapter(scheduleCellMap, item->
                ((ApplicationActivity)requireActivity()).onLiveStreamClick(item.title));
        scheduleCellView.setLayoutManager(layoutManager);
        scheduleCellView.setAdapter(scheduleCellAdapter);
        scheduleCellView.setHasFixedSize(true);
        // Keeps up to ten off-screen rows bound, so scrolling back to them does not rebind.
        scheduleCellView.setItemViewCacheSize(10);

        return v;
    }
    @Override public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getActivity();
    }
    private final RecyclerView.OnScrollListener onScrollListener = new RecyclerView.OnScrollListener() {
        @Override public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            int position = getArguments().getInt(PAGE);
            // top is how far the header can collapse, e.g. header 300 minus anchor 100 gives 200.
            // Past row 0 the page stores -top, fully collapsed; while row 0 is first it stores
            // minus the smaller of row 0's scrolled-off distance and top, so y = -50 stores -50
            // and y = -250 is capped at -200.
            int top = header.getHeight() - anchor.getHeight();
            RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
            int firstVisibleItem = layoutManager != null ? ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition() : 0;
            if (firstVisibleItem != 0) {
                header.storeCoordinate(position, -top);
            } else {
                View firstItem = recyclerView.getChildAt(firstVisibleItem);
                // Row 0 can be reported while no child is attached; then nothing is stored or
                // posted.
                if (firstItem == null) return;
                float miniScroll = Math.min(-firstItem.getY(), top);
                header.storeCoordinate(position, -miniScroll);
                // Flag this fragment as the source so it ignores its own scroll event
                isEventDispatcher = true;
                // Only the row-0 branch posts, so other pages follow this one only while its first
                // row is visible.
                EventBus.getDefault().post(new OnScrollEvent(dx, dy));
                // Posting from the main thread delivers to MAIN-mode subscribers synchronously, so
                // the flag is still set while this page's own handler runs and is cleared right
                // after.
                isEventDispatcher = false;
            }
        }
    };

    @Override public void onStart() {
        super.onStart();
        // Registration lasts only while started, so stopped pages receive no scroll events.
        EventBus.getDefault().register(this);
    }

    @Override public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Override public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override public void onDestroyView() {
        super.onDestroyView();
        scheduleCellView.removeOnScrollListener(onScrollListener);
    }

    private boolean isEventDispatcher;

    /**
     * Runs on the main thread whichever thread posted the event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventBusEvent(OnScrollEvent event) {
        if (isEventDispatcher) return;
        scheduleCellView.scrollBy(event.x, event.y);
    }
}
