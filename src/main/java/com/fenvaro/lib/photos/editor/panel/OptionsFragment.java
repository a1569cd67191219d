/*
 * Drives an options panel with a four-way radio group and two buttons, and keeps the host
 * activity's CheckGroup in step with it. onCreate finds the host, the id the CheckGroup has
 * checked and the host's colour mode; onViewCreated binds the views, restores that checked id and
 * applies the colours. Each radio choice is forwarded to the CheckGroup as an index from 0 to 3. A
 * button press, or else the destruction of the view, hands the image list's filters to the host,
 * passes this fragment to attachFragment and writes the saved id back. onResume and onPause switch
 * all CheckGroup entries on and off around the time the panel is in front.
 */
package com.fenvaro.lib.photos.editor.panel;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RadioGroup;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.fenvaro.lib.photos.editor.ColorRes;
import com.fenvaro.lib.photos.editor.EditorIds;
import com.fenvaro.lib.photos.editor.EditorLayouts;
import com.fenvaro.lib.photos.editor.layout.CheckGroup;
import com.fenvaro.lib.photos.editor.layout.EditorCallback;
import com.fenvaro.lib.photos.editor.layout.ImageListProvider;
import com.fenvaro.photos.imageprocs.history.EditState;

import java.util.List;

public class OptionsFragment extends Fragment implements View.OnClickListener,
        RadioGroup.OnCheckedChangeListener {
    /**
     * Null when the activity does not implement EditorCallback; every host call below is skipped
     * in that case.
     */
    private EditorCallback editorHost;
    private ImageButton applyButton;
    private ImageButton cancelButton;
    private RadioGroup modeGroup;
    private ConstraintLayout rootLayout;
    private AppCompatTextView titleView;
    /**
     * Holds a radio button view id such as EditorIds.a1, not the 0 to 3 index sent to onCheck; -1
     * means nothing checked. It is read from and written back to the CheckGroup as the same kind
     * of id.
     */
    private int checkedId = -1;
    /**
     * Never reset, so after one button press onDestroyView skips its hand-back for the rest of
     * this instance's life.
     */
    private boolean applied = false;

    /**
     * Defaults of black on white; they are applied only when the mode is not DEFAULT.
     */
    private EditorCallback.ColorMode themeMode = EditorCallback.ColorMode.DEFAULT;
    private int foregroundColor = 0xFF000000;
    private int backgroundColor = 0xFFFFFFFF;

    /**
     * Needs the views bound in onViewCreated, so it is called at the end of that method. In
     * DEFAULT mode nothing is recoloured and the layout's own colours stay.
     */
    private void applyTheme() {
        if (themeMode != EditorCallback.ColorMode.DEFAULT) {
            rootLayout.setBackgroundColor(backgroundColor);
            applyButton.setColorFilter(foregroundColor);
            cancelButton.setColorFilter(foregroundColor);
            titleView.setTextColor(foregroundColor);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FragmentActivity activity = getActivity();
        if (activity instanceof EditorCallback) {
            editorHost = (EditorCallback) activity;
            CheckGroup checkGroup = editorHost.getCheckGroup();
            if (checkGroup != null) {
                checkedId = checkGroup.getCheckedId();
            }
        }

        if (editorHost != null) {
            themeMode = editorHost.getColorMode();
        }

        // Only WHITE loads colours from resources; any other non-default mode keeps the
        // black-on-white defaults when applyTheme runs.
        if (themeMode == EditorCallback.ColorMode.WHITE) {
            foregroundColor = getResources().getColor(ColorRes.u);
            backgroundColor = getResources().getColor(ColorRes.t);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(EditorLayouts.E, container, false);
    }

    /**
     * If neither button was pressed, closing the panel shows the host's history again, as W0 does.
     * The applied flag stops a second call after a button press.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();

        if (!applied) {
            if (editorHost != null) {
                ImageListProvider listProvider = editorHost.getImageList();
                if (listProvider != null) {
                    // The filter list is passed to the host as returned, with no copy or null
                    // check here.
                    List<EditState> filters = listProvider.getFilters();
                    editorHost.addLayers(filters);
                }
                editorHost.attachFragment(this);
                CheckGroup checkGroup = editorHost.getCheckGroup();
                if (checkGroup != null) {
                    checkGroup.setCheckedId(checkedId);
                }
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        rootLayout = view.findViewById(EditorIds.e1);
        applyButton = view.findViewById(EditorIds.W0);
        cancelButton = view.findViewById(EditorIds.Y0);
        titleView = view.findViewById(EditorIds.c1);
        modeGroup = view.findViewById(EditorIds.b1);
        // The listener is set before check() so that restoring the saved id also runs
        // onCheckedChanged and sends the matching index to the CheckGroup again.
        modeGroup.setOnCheckedChangeListener(this);
        if (checkedId != -1) {
            // Skipped when nothing was checked, leaving the group's default state from the layout.
            modeGroup.check(checkedId);
        }
        applyButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        applyTheme();
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Maps a1 to 0, Z0 to 1, X0 to 2 and V0 to 3; any other id is ignored. The parameter hides
        // the field, so this.checkedId is needed to store it. It is stored only when a CheckGroup
        // exists, so a host without one leaves the field at -1.
        if (checkedId == EditorIds.a1) {
            if (editorHost != null) {
                CheckGroup checkGroup = editorHost.getCheckGroup();
                if (checkGroup != null) {
                    checkGroup.onCheck(0);
                    this.checkedId = checkedId;
                }
            }
        } else if (checkedId == EditorIds.Z0) {
            if (editorHost != null) {
                CheckGroup checkGroup = editorHost.getCheckGroup();
                if (checkGroup != null) {
                    checkGroup.onCheck(1);
                    this.checkedId = checkedId;
                }
            }
        } else if (checkedId == EditorIds.X0) {
            if (editorHost != null) {
                CheckGroup checkGroup = editorHost.getCheckGroup();
                if (checkGroup != null) {
                    checkGroup.onCheck(2);
                    this.checkedId = checkedId;
                }
            }
        } else if (checkedId == EditorIds.V0) {
            if (editorHost != null) {
                CheckGroup checkGroup = editorHost.getCheckGroup();
                if (checkGroup != null) {
                    checkGroup.onCheck(3);
                    this.checkedId = checkedId;
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // W0 shows the host's history again (addLayers), Y0 adds the filters to it (setLayers).
        // Both set applied so onDestroyView doesn't do it again.
        if (id == EditorIds.W0) {
            applied = true;
            if (editorHost != null) {
                ImageListProvider listProvider = editorHost.getImageList();
                if (listProvider != null) {
                    List<EditState> filters = listProvider.getFilters();
                    editorHost.addLayers(filters);
                }
                editorHost.attachFragment(this);
                CheckGroup checkGroup = editorHost.getCheckGroup();
                if (checkGroup != null) {
                    checkGroup.setCheckedId(checkedId);
                }
            }
        } else if (id == EditorIds.Y0) {
            // Same steps as the W0 branch except that the filters go to setLayers instead of
            // addLayers.
            applied = true;
            if (editorHost != null) {
                ImageListProvider listProvider = editorHost.getImageList();
                if (listProvider != null) {
                    List<EditState> filters = listProvider.getFilters();
                    editorHost.setLayers(filters);
                }
                editorHost.attachFragment(this);
                CheckGroup checkGroup = editorHost.getCheckGroup();
                if (checkGroup != null) {
                    checkGroup.setCheckedId(checkedId);
                }
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (editorHost != null) {
            CheckGroup checkGroup = editorHost.getCheckGroup();
            if (checkGroup != null) {
                checkGroup.setAllChecked(false);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (editorHost != null) {
            CheckGroup checkGroup = editorHost.getCheckGroup();
            if (checkGroup != null) {
                checkGroup.setAllChecked(true);
            }
        }
    }
}
