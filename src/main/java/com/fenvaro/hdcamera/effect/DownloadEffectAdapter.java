/*
 * Shows downloadable effects in a RecyclerView, with a download state, a progress readout and a
 * highlight for the selected row. Lists go through submitList into an AsyncListDiffer. Once a list
 * is committed, selectEffect finds the listener's current effect by sort index on a computation
 * thread, then applies the highlight on the main thread. A tap on a downloaded effect applies it
 * and moves the highlight according to mode. A tap on any other effect that is not already
 * downloading either marks it downloading and saves it on an io thread, or shows one network
 * dialog when offline. selectedPosition and dialogShown are the state shared by these paths.
 */
package com.fenvaro.hdcamera.effect;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.AsyncListDiffer;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvaro.hdcamera.CameraPreferences;
import com.fenvaro.hdcamera.GlideHelper;
import com.fenvaro.hdcamera.SelectedEffect;
import com.fenvaro.hdcamera.remote.EffectDownloader;
import com.fenvaro.hdcamera.remote.entity.EffectBean;
import com.fenvaro.hdcamera.remote.entity.EffectDatabase;
import com.fenvaro.hdcamera.ui.CompletedView;
import com.fenvaro.hdcamera.ui.StrokeTextView;
import com.fenvaro.hdcamera.ui.h.DialogButtonListener;
import com.fenvaro.hdcamera.ui.h.MessageDialog;
import shop.util.ShopUtils;
import com.wang.avi.AVLoadingIndicatorView;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Single;
import io.reactivex.SingleObserver;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.lang.ref.WeakReference;
import java.util.List;

import sweet.selfie.beauty.camera.R;

public final class DownloadEffectAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final LayoutInflater inflater;
    /**
     * Dereferenced with get() at each use: click handling, the network dialog and icon loading.
     */
    private WeakReference<Context> contextRef;
    private AsyncListDiffer<EffectBean> differ;
    /**
     * Compared with each effect's type id in selectEffect to decide whether that effect can be
     * highlighted here.
     */
    private int category;
    /**
     * Read only in onItemClicked. Value 1 consults SelectedEffect's pending effect and value 2 its
     * current effect; any other value leaves selectedPosition unchanged on a tap.
     */
    private int mode;
    /**
     * Adapter position of the highlighted row, or -1 when no row is highlighted.
     */
    private int selectedPosition = -1;
    private EffectActionListener actionListener;
    private OnEffectSelectedListener selectionListener;
    /**
     * Set when the offline dialog opens and cleared by its buttons or most keys, so repeated
     * offline taps open only one dialog.
     */
    private boolean dialogShown = false;

    /**
     * Called with the relative path of a tapped effect that is neither usable nor downloading,
     * before the network check runs.
     */
    public interface OnEffectSelectedListener {
        void onEffectSelected(String relativePath);
    }

    public DownloadEffectAdapter(Context context, int category) {
        this.contextRef = new WeakReference<>(context);
        this.category = category;
        inflater = LayoutInflater.from(context);
        // Passing this adapter makes the differ send its insert, remove, move and change
        // notifications straight to it.
        differ = new AsyncListDiffer<>(this, new DownloadItemCallback());
    }

    private class DownloadItemCallback extends DiffUtil.ItemCallback<EffectBean> {
        @Override
        public boolean areContentsTheSame(EffectBean oldItem, EffectBean newItem) {
            // Rows rebind when download state, file presence or download progress changes.
            return oldItem.getDownloadState() == newItem.getDownloadState()
                    && oldItem.hasFiles() == newItem.hasFiles()
                    && oldItem.getPosition() == newItem.getPosition();
        }

        @Override
        public boolean areItemsTheSame(EffectBean oldItem, EffectBean newItem) {
            // Identity is the sort index alone, so an effect whose state changes keeps its row and
            // is only rebound through areContentsTheSame.
            return oldItem.getSortIndex() == newItem.getSortIndex();
        }

        @Override
        public Object getChangePayload(EffectBean oldItem, EffectBean newItem) {
            // The inherited default gives no payload, so a changed row gets a full bind rather
            // than a partial one.
            return super.getChangePayload(oldItem, newItem);
        }
    }

    private EffectBean getItem(int position) {
        // Out-of-range positions give null. For example, the -1 that getAdapterPosition returns
        // during a layout pass makes both callers return without doing anything.
        return differ != null && differ.getCurrentList().size() > position && position >= 0 ? differ.getCurrentList().get(position) : null;
    }

    private void onItemClicked(int position) {
        EffectBean effect = getItem(position);
        if (effect == null) return;

        if (actionListener != null) {
            // An effect that exists and has files is applied right away; everything else is
            // treated as a download candidate.
            if (effect.isExist() && effect.hasFiles()) {
                actionListener.onEffectApplied(effect);
                // The old highlight is kept so its row can be redrawn without the highlight after
                // selectedPosition moves.
                int lastPosition = selectedPosition;

                // The highlight follows the tap only when the listener left a non-null effect in
                // the SelectedEffect slot for this mode; otherwise it is cleared.
                if (mode == 1) {
                    if (SelectedEffect.getInstance().getPendingEffect() != null)
                        selectedPosition = position;
                    else
                        selectedPosition = -1;
                } else if (mode == 2) {
                    if (SelectedEffect.getInstance().getCurrentEffect() != null)
                        selectedPosition = position;
                    else
                        selectedPosition = -1;
                }
                // Only the old row is refreshed here. The newly highlighted row is the clicked
                // one, which the notify at the end of this method rebinds.
                notifyItemChanged(lastPosition);
            } else if (effect.getDownloadState() != 2) {
                if (selectionListener != null) {
                    selectionListener.onEffectSelected(effect.getEffectRelativePath());
                }

                if (ShopUtils.isNetworkAvailable(contextRef.get())) {

                    // 添加取消下载列表---已取消列表添加当前取消item
                    EffectDownloader.getInstance().cancelledNames.add(effect.getEffectName());
                    // The whole cancelledNames list is written back under the preference key
                    // MapCancel each time a name is added.
                    CameraPreferences.getInstance(contextRef.get()).putStringList("MapCancel",EffectDownloader.getInstance().cancelledNames);

                    // The state is set before the async work so that the rebind at the end of this
                    // method already shows the loading views.
                    effect.setDownloadState(2); // downloading

                    // Single.just with subscribeOn(io) delivers onSuccess on an io thread. The
                    // database update and onEffectDownloaded therefore both run off the main
                    // thread, and any error is dropped.
                    Single.just(effect).subscribeOn(Schedulers.io()).subscribe(new SingleObserver<EffectBean>() {
                        @Override
                        public void onSubscribe(Disposable disposable) {

                        }

                        @Override
                        public void onSuccess(EffectBean effectBean) {
                            if (actionListener != null) {
                                EffectDatabase.getInstance(contextRef.get())
                                        .getEffectDao()
                                        .updateEffect(effectBean);
                                // effect and effectBean are the same instance, since Single.just
                                // emits the object it was given.
                                actionListener.onEffectDownloaded(effect);
                            }
                        }

                        @Override
                        public void onError(Throwable e) {

                        }
                    });
                } else {
                    // A tap while the dialog is already up does nothing, because the flag stays
                    // true until the dialog clears it.
                    if (!dialogShown) {
                        dialogShown = true;
                        showNetworkDialog(contextRef.get(),
                                contextRef.get().getString(R.string.NetworkAnomalies),
                                contextRef.get().getString(R.string.CheckTheNetwork),
                                "OK");
                    }
                }
            }
            // Rebinds the tapped row on every path that reaches here, covering both a new
            // highlight and a switch to the downloading layout.
            notifyItemChanged(position);
        }
    }

    private void showNetworkDialog(Context context, String hint, String message, String gotIt) {

        // Both buttons only clear dialogShown so that a later offline tap can open the dialog
        // again.
        Dialog messageDialog = new MessageDialog(context, R.style.MyCustomDialog, null, hint, message, gotIt, R.mipmap.ic_network_notice, new DialogButtonListener() {
            @Override
            public void onButtonClick(View view) {
                int id = view.getId();
                if (id == R.id.negativeButton) {
                    dialogShown = false;
                } else if (id == R.id.positiveButton) {
                    dialogShown = false;
                }
            }
        });
        messageDialog.setOnKeyListener(new Dialog.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Returning true consumes the search key. Any other key clears the flag and
                // returns false, so the dialog still handles it, such as back closing it.
                if (keyCode == KeyEvent.KEYCODE_SEARCH) {
                    return true;
                }
                dialogShown = false;
                return false;
            }
        });
        messageDialog.show();
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        EffectBean effect = getItem(position);
        if (effect == null) return;
        ((DownloadViewHolder) holder).bind(effect, position == selectedPosition, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View view = inflater.inflate(R.layout.layout_effect_recycler, parent, false);
        return new DownloadViewHolder(view);
    }

    private class DownloadViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        final View rootView;
        final View coverImage;
        final ImageView effectIcon;
        final ImageView downloadIcon;
        final AVLoadingIndicatorView loadingIndicator;
        final CompletedView progressBar;
        private StrokeTextView progressText;
        private EffectBean boundEffect;

        DownloadViewHolder(View itemView) {
            super(itemView);
            this.rootView = itemView;
            progressText = itemView.findViewById(R.id.progressBar_text);
            coverImage = itemView.findViewById(R.id.cover_img);
            progressBar = itemView.findViewById(R.id.item_progress);
            effectIcon = itemView.findViewById(R.id.effect_recycler_img);
            downloadIcon = itemView.findViewById(R.id.download_img);
            loadingIndicator = itemView.findViewById(R.id.avi);
            itemView.setOnClickListener(this);
        }

        void bind(EffectBean effect, boolean selected, int position) {
            // The icon is reloaded only when the holder shows a different sort index, so progress
            // rebinds of the same effect do not restart image loading.
            if (boundEffect == null || boundEffect.getSortIndex() != effect.getSortIndex()) {
                GlideHelper.getManager(contextRef.get())
                        .asDrawable()
                        .load(effect.getIconPath())
                        .error(R.mipmap.camera_ic_face_default)
                        .into(effectIcon);
            }

            boundEffect = effect;

            boolean hasFiles = effect.hasFiles();
            // A row takes one of three layouts: usable (only the icon, highlighted when selected),
            // downloading (cover with spinner or progress), or not downloaded (download badge).
            if (hasFiles && effect.isExist()) {
                downloadIcon.setVisibility(View.GONE);
                coverImage.setVisibility(View.GONE);
                loadingIndicator.setVisibility(View.GONE);
                progressText.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
                effectIcon.setSelected(selected);
            } else if (effect.getDownloadState() == 2) { // downloading
                loadingIndicator.setVisibility(View.VISIBLE);
                // The numeric progress replaces the spinner only when the relative path equals the
                // version number; otherwise the spinner alone is shown.
                if (effect.getEffectRelativePath() != null &&
                        effect.getEffectRelativePath().equals(effect.getVersionNumber())) {
                    progressBar.setVisibility(View.VISIBLE);
                    progressText.setVisibility(View.VISIBLE);
                    loadingIndicator.setVisibility(View.GONE);
                    // getPosition holds the percentage. A value of 37 sets the bar to 37 and the
                    // text to "37%"; a value of 100 or more leaves the last drawn progress in
                    // place.
                    if (effect.getPosition() < 100) {
                        progressBar.setProgress(effect.getPosition());
                        progressText.setText(effect.getPosition() + "%");
                    }
                }
                coverImage.setVisibility(View.VISIBLE);
                downloadIcon.setVisibility(View.GONE);
                effectIcon.setSelected(false);
            } else {
                loadingIndicator.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
                downloadIcon.setVisibility(View.VISIBLE);
                coverImage.setVisibility(View.GONE);
                progressText.setVisibility(View.GONE);
                effectIcon.setSelected(false);
            }
        }

        @Override
        public void onClick(View v) {
            // May be NO_POSITION; onItemClicked passes it to getItem, which returns null for it.
            int position = getAdapterPosition();
            onItemClicked(position);
        }
    }

    /**
     * Returns -1 when no effect matches.
     */
    public int indexOfEffect(String effect) {
        // Matches by relative path and returns the first hit. The argument must be non-null
        // because equals is called on it.
        List<EffectBean> list = differ.getCurrentList();
        int position = -1;
        for (int i = 0; i < list.size(); i++) {
            EffectBean bean = list.get(i);
            if (effect.equals(bean.getEffectRelativePath())) {
                position = i;
                break;
            }
        }
        return position;
    }

    @SuppressLint("RestrictedApi")
    public void selectEffect(EffectBean effect) {
        // The effect is searched for only when its type id equals category or when category is
        // 0x00FFFFFC; in every other case the current highlight is cleared.
        if (effect != null && (effect.getTypeId() == category || category == 0x00FFFFFC)) {
            Observable.create(new ObservableOnSubscribe<Integer>() {
                @Override
                public void subscribe(ObservableEmitter<Integer> emitter) {
                    // The scan runs on a computation thread and holds the adapter's monitor. A
                    // miss emits -1, which clears the highlight in accept.
                    synchronized (DownloadEffectAdapter.this) {
                        List<EffectBean> list = differ.getCurrentList();
                        int position = -1;
                        for (int i = 0; i < list.size(); i++) {
                            EffectBean bean = list.get(i);
                            if (effect.getSortIndex() == bean.getSortIndex()) {
                                position = i;
                                break;
                            }
                        }
                        emitter.onNext(position);
                    }
                    emitter.onComplete();
                }
            }).subscribeOn(Schedulers.computation()).observeOn(Schedulers.from(androidx.arch.core.executor.ArchTaskExecutor.getMainThreadExecutor())).subscribe(new Consumer<Integer>() {
                @Override
                public void accept(Integer position) {
                    // With row 3 highlighted and the effect found at 5, rows 3 and 5 are both
                    // rebound. Finding it at 3 again changes nothing.
                    if (selectedPosition != position) {
                        int lastPosition = selectedPosition;
                        selectedPosition = position;
                        notifyItemChanged(lastPosition);
                        if (selectedPosition != -1) {
                            notifyItemChanged(selectedPosition);
                        }
                    }
                }
            });
        } else {
            int lastPosition = selectedPosition;
            if (lastPosition != -1) {
                selectedPosition = -1;
                notifyItemChanged(lastPosition);
            }
        }
    }

    public void submitList(List<EffectBean> list) {
        // The commit callback runs after the new list is current, so the highlight is recomputed
        // against the positions just submitted.
        differ.submitList(list, new Runnable() {
            @Override
            public void run() {
                if (actionListener != null) {
                    EffectBean effect = actionListener.getCurrentEffect();
                    selectEffect(effect);
                }
            }
        });
    }

    public void setActionListener(EffectActionListener listener) {
        this.actionListener = listener;
    }

    public void setSelectionListener(OnEffectSelectedListener selectionListener) {
        this.selectionListener = selectionListener;
    }

    @Override
    public int getItemCount() {
        return differ.getCurrentList().size();
    }

    /**
     * Does not notify the adapter; the caller must trigger a rebind for the highlight to vanish.
     */
    public void clearSelection() {
        selectedPosition = -1;
    }

    public void setMode(int mode) {
        // Takes effect on the next tap of a usable effect; rows are not redrawn.
        this.mode = mode;
    }
}
