/*
 * Downloaded effects come from the view model's live list, are filtered to one type on each change
 * and are shown in a five-column grid. The adapter reports selection counts back, and those counts
 * drive the select-all box and the delete button. Deleting hands the selected effects to the
 * delete manager as a queued task, whose callback clears the select-all box when it is done.
 */
package com.fenvaro.hdcamera.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvaro.hdcamera.effect.EffectAdapter;
import com.fenvaro.hdcamera.remote.EffectDeleteManager;
import com.fenvaro.hdcamera.remote.EffectViewModel;
import com.fenvaro.hdcamera.remote.entity.EffectBean;
import com.fenvaro.hdcamera.remote.entity.EffectDatabase;

import java.util.ArrayList;
import java.util.List;

import sweet.selfie.beauty.camera.R;

/**
 * Lists the downloaded effects of the type in the "Type" extra for picking several at once and
 * deletes the picked ones' files, marking them as not downloaded.
 */
public class EffectDeleteActivity extends AppCompatActivity implements EffectAdapter.OnSelectionChangedListener,
        EffectDeleteManager.DeleteCallback {
    private EffectAdapter adapter;
    private EffectDeleteManager deleteManager;
    private CheckBox selectAll;
    private TextView deleteButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_effect_delete);
        deleteManager = new EffectDeleteManager();
        // Registered as an observer, the manager is told of this screen's lifecycle events.
        getLifecycle().addObserver(deleteManager);
        adapter = new EffectAdapter(this);
        adapter.setSelectionListener(this);
        RecyclerView recycler = findViewById(R.id.effectDeleteRecycler);
        recycler.setLayoutManager(new GridLayoutManager(this, 5));
        recycler.setAdapter(adapter);
        selectAll = findViewById(R.id.effectDeleteSelectAll);
        selectAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click has already toggled the box, so isChecked is its new state, which is
                // passed on to select or clear every item.
                adapter.selectAll(selectAll.isChecked());
            }
        });
        deleteButton = findViewById(R.id.effectDeleteButton);
        deleteButton.setEnabled(false);
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabled before enqueueing so a second tap cannot queue the same selection
                // twice; it comes back on only through onSelectionChanged with something selected.
                deleteButton.setEnabled(false);
                // The task gets the effect table, the selected effects, this screen as the
                // callback for onDeleteComplete, and a handler on the main looper, the thread the
                // views must be touched on.
                deleteManager.enqueue(new EffectDeleteManager.DeleteTask(
                        EffectDatabase.getInstance(EffectDeleteActivity.this).getEffectDao(),
                        adapter.getSelectedEffects(), EffectDeleteActivity.this, new Handler(Looper.getMainLooper())));
            }
        });
        findViewById(R.id.effectDeleteBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The effect panel's delete tile sends the type of the effects to list.
        final int type = getIntent().getIntExtra("Type", 0);
        // The list is filtered again on every change; an intent without "Type" lists the effects
        // of type 0.
        new ViewModelProvider(this).get(EffectViewModel.class).getDownloadedEffects()
                .observe(this, new Observer<List<EffectBean>>() {
                    @Override
                    public void onChanged(List<EffectBean> effects) {
                        List<EffectBean> ofType = new ArrayList<>();
                        for (EffectBean effect : effects) {
                            if (effect.getTypeId() == type) {
                                ofType.add(effect);
                            }
                        }
                        adapter.submitList(ofType);
                    }
                });
    }

    @Override
    public void onSelectionChanged(int totalCount, int selectedCount) {
        // The totalCount > 0 test keeps the box unchecked on an empty list, where 0 selected of 0
        // would otherwise count as all.
        selectAll.setChecked(totalCount > 0 && selectedCount == totalCount);
        deleteButton.setEnabled(selectedCount > 0);
    }

    @Override
    public void onDeleteComplete() {
        selectAll.setChecked(false);
    }
}
