/*
 * Lets the user pick one of nine fixed aspect ratios from a horizontal strip, highlighting the
 * choice and reporting it to the host. onCreate finds the host's EditorCallback and ProcListener
 * roles and the colour theme. onViewCreated builds a RatioAdapter over the ratios array and
 * preselects the index given in the arguments. A tap in RatioViewHolder goes to
 * RatioAdapter.selectRatio, which reports the position and ratio to the editor's proc listener and
 * to the host listener, then redraws the new and previous selections.
 */
package com.fenvaro.lib.photos.editor.panel;

import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvaro.lib.photos.editor.ColorRes;
import com.fenvaro.lib.photos.editor.EditorDrawables;
import com.fenvaro.lib.photos.editor.EditorIds;
import com.fenvaro.lib.photos.editor.EditorLayouts;
import com.fenvaro.lib.photos.editor.layout.EditorCallback;
import com.fenvaro.lib.photos.editor.layout.ProcListener;
import com.fenvaro.photos.imageprocs.LensRatio;

public class RatioFragment extends Fragment {

    private RecyclerView ratioList;

    private EditorCallback editorActivity;
    /**
     * Set only when the host implements ProcListener; it is told about each selection separately
     * from the editor's own proc listener.
     */
    private ProcListener ratioCallback;
    private RatioAdapter ratioAdapter;
    /**
     * Array order is the strip order and the index passed to listeners and read from
     * "radioSelectPosition".
     */
    private final LensRatio[] ratios = {
            LensRatio.OneToOne,
            LensRatio.TwoToThree,
            LensRatio.ThreeToTwo,
            LensRatio.ThreeToFour,
            LensRatio.FourToThree,
            LensRatio.FourToFive,
            LensRatio.FiveToFour,
            LensRatio.NineToSixteen,
            LensRatio.SixteenToNine,
    };

    private RelativeLayout ratioContainer;
    private EditorCallback.ColorMode theme = EditorCallback.ColorMode.DEFAULT;
    /**
     * Only assigned in WHITE mode; other modes leave it -1.
     */
    private int themeColor = -1;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        int mItemWidth = dm.widthPixels / 5;
        FragmentActivity activity = getActivity();
        if (activity instanceof EditorCallback) {
            editorActivity = (EditorCallback) activity;
        }

        if (activity instanceof ProcListener) {
            ratioCallback = (ProcListener) activity;
        }

        if (editorActivity != null) {
            theme = editorActivity.getColorMode();
        }
        if (theme == EditorCallback.ColorMode.WHITE) {
            getResources().getColor(ColorRes.editor_white_mode_color);
            themeColor = getResources().getColor(ColorRes.editor_white_mode_background);
        }

    }

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup parent,
            Bundle bundle
    ) {
        return inflater.inflate(EditorLayouts.editor_fragment_ratio, parent, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        ratioList = view.findViewById(EditorIds.editor_ratio_recycler);
        ratioContainer = view.findViewById(EditorIds.editor_ratio_layout);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        ratioList.setLayoutManager(layoutManager);
        ratioAdapter = new RatioAdapter(getContext(),ratios);
        ratioList.setAdapter(ratioAdapter);
      Bundle bundle =getArguments();
      if (bundle  != null) {
          // The key defaults to 0; without arguments no item is highlighted, because selectedIndex
          // stays -1.
          int position = bundle.getInt("radioSelectPosition", 0);
          ratioAdapter.setSelectedPosition(position);
      }

        applyThemeColor();
    }

    private void applyThemeColor(){
        if (theme != EditorCallback.ColorMode.DEFAULT) {
            ratioContainer.setBackgroundColor(themeColor);
        }
    }

    /**
     * Tracks the highlighted index and the last index drawn as highlighted, so a new selection can
     * redraw the old one as unselected.
     */
    public class RatioAdapter extends RecyclerView.Adapter<RatioViewHolder>{

        private final LayoutInflater inflater;
        private LensRatio[] ratios;
        private int selectedIndex=-1;
        /**
         * Updated only in onBindViewHolder, when the selected row is drawn.
         */
        private int lastSelectedIndex=-1;

        public RatioAdapter(Context context, LensRatio[] ratios){
            inflater=LayoutInflater.from(context);
            this.ratios=ratios;
        }

        @Override
        public void onBindViewHolder(RatioViewHolder holder, int position) {
            LensRatio ratio=ratios[position];
            // For example, with 0 drawn as selected, tapping 4 sets selectedIndex to 4 and redraws
            // 4 and 0; drawing 4 records it as last, and 0 gets its plain icon.
            if(selectedIndex==position){
                lastSelectedIndex=selectedIndex;
                holder.imageView.setImageResource(ratio.resSelectIconId);
            }else{
                holder.imageView.setImageResource(ratio.resIconId);
            }
        }

        @Override
        public RatioViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view=inflater.inflate(EditorLayouts.editor_ratio_item,parent,false);
            RatioViewHolder viewHolder=new RatioViewHolder(view);
            return viewHolder;
        }

        /**
         * Listeners are told before the highlight changes; both redraws are needed to turn the new
         * item on and the old one off.
         */
        void selectRatio(int position) {
            LensRatio ratio=ratios[position];
                if(editorActivity!=null){
                    ProcListener listener= editorActivity.getProcListener();
                    if(listener!=null){
                        listener.onProcFinished(position, ratio);
                    }
                }

                if(ratioCallback!=null){
                    ratioCallback.onProcFinished(position,ratio);
                }
                selectedIndex=position;
                notifyItemChanged(position);
                notifyItemChanged(lastSelectedIndex);
        }
        /**
         * Does not redraw any previously highlighted row; it is used to set the initial selection.
         */
        public void setSelectedPosition(int selectedIndex){
            this.selectedIndex=selectedIndex;
            notifyItemChanged(selectedIndex);
        }
        @Override
        public int getItemCount() {
            if(ratios!=null){
                return ratios.length;
            }
            return 0;
        }
    }

    /**
     * As an inner class it reads the fragment's theme and adapter.
     */
    class RatioViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final ImageView imageView;

        public RatioViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(EditorIds.editor_ratio_icon);
            imageView.setOnClickListener(this);
            if (theme != EditorCallback.ColorMode.DEFAULT) {
                imageView.setBackgroundResource(EditorDrawables.editor_ratio_item_background_themed);
            }
        }

        @Override
        public void onClick(View v) {
            final int position =getAdapterPosition();
            // A holder that is being removed reports NO_POSITION, which would be out of range for
            // the array.
            if(position != RecyclerView.NO_POSITION){
                if (ratioAdapter!=null){
                    ratioAdapter.selectRatio(position);
                }
            }
        }
    }

}
