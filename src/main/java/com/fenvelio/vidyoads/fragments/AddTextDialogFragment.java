/*
 * Bottom-sheet editor for a text sticker where the user types text, picks a typeface loaded from
 * the fonts/typefaces assets, and picks text and background colors. Tapping done hands the trimmed
 * text and these choices to a TypeFaceFontListener. A non-null sticker view from newInstance turns
 * the result into an edit of that view; otherwise it is an add. Text, colors and the background
 * flag travel in the argument Bundle and are read in onCreate, while newInstance sets the sticker
 * view and typeface directly on the instance. Picked colors come back only through onColorSelected
 * and onColorBackSelected.
 */
package com.fenvelio.vidyoads.fragments;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.jaredrummler.android.colorpicker.ColorPickerDialog;
import com.fenvelio.vidyoads.R;
import com.fenvelio.vidyoads.adapter.TextAdapter;
import com.fenvelio.vidyoads.callback.OnItemClickListener;
import com.fenvelio.vidyoads.util.GridSpacingItemDecoration;
import com.fenvelio.vidyoads.util.PearlTextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

public class AddTextDialogFragment extends BottomSheetDialogFragment implements View.OnClickListener {

    private static final String TAG = AddTextDialogFragment.class.getSimpleName();

    /**
     * Argument Bundle keys shared by newInstance and onCreate; BACKGROUND_FLAG's value differs
     * from its name but only has to match on both sides.
     */
    private static final String TEXT = "text";
    private static final String COLOR_CODE = "color_code";
    private static final String COLOR_BACK_CODE = "color_back_code";
    private static final String BACKGROUND_FLAG = "color_flag";


    /**
     * Distinct ids for the text-color and background-color pickers, so their results can be told
     * apart.
     */
    private static final int DIALOG_ID = 0;
    private static final int DIALOG_ID_BACK = 1;
    private EditText edt_text;
    private AppCompatImageView iv_done, iv_color_pick,iv_back_pick;
    private RecyclerView rv_font_list;
    private TextAdapter textAdapter;
    private View view;
    private TypeFaceFontListener mListener;
    GridLayoutManager gridLayoutManager;
    GridSpacingItemDecoration gridSpacingItemDecoration;
    private ArrayList<Typeface> al_typefaces = new ArrayList<>();
    /**
     * Sticker being edited; null means done adds a new sticker.
     */
    private View viewTextSticker = null;
    private Typeface typefaceSelected = null;
    /**
     * Defaults without arguments: black text, transparent background and no background prefill.
     */
    public int colorSelected = Color.BLACK;
    public int colorBackSelected = Color.TRANSPARENT;
    /**
     * Only decides whether initViews paints the editor background with colorBackSelected.
     */
    public boolean applyBackground = false;
    private String textSelected = "";

    public AddTextDialogFragment() {
    }

    /**
     * cc and backCc are color ints for the text and the background. A null typefaceSelected makes
     * initViews skip the prefill and load the default font instead.
     */
    public static AddTextDialogFragment newInstance(View viewTextSticker, Typeface typefaceSelected, String str, int cc,int backCc,boolean applyBackground) {
        AddTextDialogFragment fragment = new AddTextDialogFragment();
        fragment.typefaceSelected = typefaceSelected;
        fragment.viewTextSticker = viewTextSticker;

        Bundle args = new Bundle();
        args.putString(TEXT, str);
        args.putInt(COLOR_CODE, cc);
        args.putInt(COLOR_BACK_CODE, backCc);
        args.putBoolean(BACKGROUND_FLAG,applyBackground);
        fragment.setArguments(args);
        return fragment;
    }

    public interface TypeFaceFontListener {
        /**
         * onTextItemAdd serves a new sticker and onTextItemEdit the sticker view passed to
         * newInstance; both receive the trimmed text.
         */
        void onTextItemAdd(Typeface tf, String text, int cc,int backCc);
        void onTextItemEdit(View v, Typeface tf, String text, int cc,int backCc);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            textSelected = getArguments().getString(TEXT);
            colorSelected = getArguments().getInt(COLOR_CODE);
            colorBackSelected = getArguments().getInt(COLOR_BACK_CODE);
            applyBackground = getArguments().getBoolean(BACKGROUND_FLAG);
        }

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_item_list_dialog, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        findViews();
        initViews();
        setListeners();
    }

    /**
     * Searches the root stored by onCreateView, not onViewCreated's parameter, so onCreateView
     * must run first.
     */
    private void findViews() {
        edt_text = view.findViewById(R.id.edt_text);
        rv_font_list = view.findViewById(R.id.rv_font_list);
        iv_done = view.findViewById(R.id.iv_done);
        iv_color_pick = view.findViewById(R.id.iv_color_pick);
        iv_back_pick = view.findViewById(R.id.iv_back_pick);
    }

    private void initViews() {

        // Prefill applies only when a typeface was given. Without one, the argument text, text
        // color and background are not shown in the editor, though the argument colors are still
        // what done sends.
        if (typefaceSelected != null) {
            edt_text.setTypeface(typefaceSelected);
            edt_text.setTextColor(colorSelected);
            if (applyBackground) {
                edt_text.setBackgroundColor(colorBackSelected);
            }
            edt_text.setText(textSelected);
        } else {
            // Default typeface so that done never sends null; a font tap can only replace it with
            // another list entry.
            typefaceSelected = Typeface.createFromAsset(getActivity().getAssets(), "fonts/typefaces/Quicksand-Regular.ttf");
        }

        AssetManager assetManager = getActivity().getAssets();
        try {
            // One Typeface per file, in listing order. Any exception from the listing or from
            // loading a file is printed and ends the loop, keeping the typefaces loaded before it.
            final String[] files = assetManager.list("fonts/typefaces");
            List<String> filesList = new LinkedList<>(Arrays.asList(files));
            if (filesList.size() > 0) {
                for (int i = 0; i < filesList.size(); i++) {
                    Typeface typeface = Typeface.createFromAsset(getActivity().getAssets(), "fonts/typefaces/" + filesList.get(i));
                    al_typefaces.add(typeface);
                }
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        gridLayoutManager = new GridLayoutManager(getContext(), 2);
        rv_font_list.setLayoutManager(gridLayoutManager);
        gridSpacingItemDecoration = new GridSpacingItemDecoration(2, 8, true);
        rv_font_list.addItemDecoration(gridSpacingItemDecoration);

        // position indexes al_typefaces, the same list the adapter holds; the tap updates the
        // editor and the value done will send.
        textAdapter = new TextAdapter(al_typefaces, getContext(), new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                edt_text.setTypeface(al_typefaces.get(position));
                typefaceSelected = al_typefaces.get(position);
            }

            @Override
            public void onItemLongClick(View view, int pos) {

            }
        });
        rv_font_list.setAdapter(textAdapter);
    }

    private void setListeners() {
        iv_done.setOnClickListener(this);
        iv_color_pick.setOnClickListener(this);
        iv_back_pick.setOnClickListener(this);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The listener is the parent fragment when nested, else the host context; the cast throws
        // ClassCastException if that one does not implement TypeFaceFontListener.
        Fragment parent = getParentFragment();
        if (parent != null) {
            mListener = (TypeFaceFontListener) parent;
        } else {
            mListener = (TypeFaceFontListener) context;
        }
    }

    @Override
    public void onDetach() {
        // Cleared so done sends nothing after detach.
        mListener = null;
        super.onDetach();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back_pick:
                // Both pickers open on black regardless of the current colors, and are shown on
                // the activity rather than on this fragment.
                ColorPickerDialog.newBuilder()
                        .setDialogType(ColorPickerDialog.TYPE_CUSTOM)
                        .setAllowPresets(false)
                        .setDialogId(DIALOG_ID_BACK)
                        .setColor(Color.BLACK)
                        .setShowAlphaSlider(true)
                        .show(getActivity());
                break;
            case R.id.iv_color_pick:
                ColorPickerDialog.newBuilder()
                        .setDialogType(ColorPickerDialog.TYPE_CUSTOM)
                        .setAllowPresets(false)
                        .setDialogId(DIALOG_ID)
                        .setColor(Color.BLACK)
                        .setShowAlphaSlider(true)
                        .show(getActivity());
                break;

            case R.id.iv_done:

                // Blank text sends nothing but still dismisses. colorBackSelected is sent whatever
                // applyBackground is.
                if (!PearlTextUtils.isBlank(edt_text.getText().toString().trim())) {
                    if (mListener != null) {
                        // The sticker view, set only by newInstance, decides between edit and add.
                        if (viewTextSticker != null) {
                            // edit text item
                            mListener.onTextItemEdit(viewTextSticker, typefaceSelected,
                                    edt_text.getText().toString().trim(), colorSelected,colorBackSelected);
                        } else {
                            // add text sticker
                            mListener.onTextItemAdd(typefaceSelected,
                                    edt_text.getText().toString().trim(), colorSelected, colorBackSelected);
                        }
                    }
                }

                // Dismiss runs on every done tap, whether or not anything was sent.
                dismiss();
                break;
        }
    }


    /**
     * Stores the picked text color for done and shows it at once; edt_text must already exist.
     */
    public void onColorSelected(int newColor) {
        Log.e(TAG, "onColorSelected: ");
        colorSelected = newColor;
        edt_text.setTextColor(colorSelected);
    }

    /**
     * Result of the DIALOG_ID_BACK picker. It sets the editor background at once, regardless of
     * applyBackground.
     */
    public void onColorBackSelected(int newColor) {
        Log.e(TAG, "onColorSelected: ");
        colorBackSelected = newColor;
        edt_text.setBackgroundColor(colorBackSelected);
    }


}
