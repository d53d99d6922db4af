/*
 * Bottom-sheet editor for a caption where the user types text, picks a font from the typeface
 * files under the fonts/typefaces assets, and picks one of seven fixed positions and a color.
 * Tapping done hands the trimmed text and these choices to a TypeFaceFontListener. Initial text,
 * color and position index come through the argument Bundle and are read in onCreate, while
 * newInstance sets the preselected font and position models directly on the instance.
 * onViewCreated runs findViews, initViews and setListeners in that order, since the last two use
 * the views findViews looks up. A picked color arrives only through onColorSelected, which nothing
 * in this class calls.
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
import com.fenvelio.vidyoads.adapter.FontAdapter;
import com.fenvelio.vidyoads.adapter.FontPosAdapter;
import com.fenvelio.vidyoads.callback.OnItemClickListener;
import com.fenvelio.vidyoads.model.FontModel;
import com.fenvelio.vidyoads.model.FontPosModel;
import com.fenvelio.vidyoads.util.GridSpacingItemDecoration;
import com.fenvelio.vidyoads.util.PearlTextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

/**
 * Implements View.OnClickListener itself so the done and color buttons share one onClick switch.
 */
public class AddFontDialogFragment extends BottomSheetDialogFragment implements View.OnClickListener {


    private static final String TAG = AddFontDialogFragment.class.getSimpleName();

    /**
     * Argument Bundle keys written by newInstance and read back in onCreate.
     */
    private static final String TEXT = "text";
    private static final String COLOR_CODE = "color_code";
    private static final String TEXT_POS = "text_pos";
    /**
     * Position labels and command strings come in pairs that buildFontPosList copies into
     * FontPosModel entries; each _CMD value equals its label except BOTTOM_LEFT_CMD, which holds x
     * and y assignments instead.
     */
    public static final String TOP_LEFT = "Top Left";
    public static final String TOP_LEFT_CMD = "Top Left";

    public static final String TOP_RIGHT = "Top Right";
    public static final String TOP_RIGHT_CMD = "Top Right";

    public static final String BOTTOM_LEFT = "Bottom Left";
    public static final String BOTTOM_LEFT_CMD = "x=10:y=H-th-10";

    public static final String BOTTOM_RIGHT = "Bottom Right";
    public static final String BOTTOM_RIGHT_CMD = "Bottom Right";

    public static final String CENTRE = "Center";
    public static final String CENTRE_CMD = "Center";

    public static final String CENTRE_ALIGN = "Center Align";
    public static final String CENTRE_ALIGN_CMD = "Center Align";

    public static final String CENTRE_BOTTOM = "Center Bottom";
    public static final String CENTRE_BOTTOM_CMD = "Center Bottom";

    /**
     * Id given to the color picker this fragment opens; the picker is shown on the host activity,
     * not on this fragment.
     */
    private static final int DIALOG_ID = 0;
    private EditText edt_text;
    private AppCompatImageView iv_done, iv_color_pick;
    private RecyclerView rv_font_list, rv_font_pos;
    private FontAdapter fontAdapter;
    private FontPosAdapter fontPosAdapter;
    private View view;
    /**
     * Receiver of the finished text, chosen in onAttach and cleared in onDetach.
     */
    private TypeFaceFontListener mListener;
    /**
     * These fields hold the font grid's manager and decoration; initViews declares locals of the
     * same names for the position grid, which leave these fields untouched.
     */
    GridLayoutManager gridLayoutManager;
    GridSpacingItemDecoration gridSpacingItemDecoration;
    /**
     * Filled by initViews from the asset listing, in listing order; the font adapter's click
     * positions index into this list.
     */
    private ArrayList<FontModel> al_fontModels = new ArrayList<>();
    /**
     * Built by buildFontPosList; indices into this list are the gravityPos values.
     */
    private ArrayList<FontPosModel> fontPosModels = new ArrayList<>();
    /**
     * Null unless newInstance or a tap sets them; initViews replaces a null font with a default
     * Quicksand model.
     */
    private FontModel fontModelSelected = null;
    private FontPosModel fontPosModelSelected = null;

    /**
     * Defaults used without arguments: black text, position index 0 (Bottom Left in
     * buildFontPosList order) and empty text.
     */
    private int colorSelected = Color.BLACK;
    private int gravityPos = 0;
    private String textSelected = "";

    /**
     * Text, color and position index go into the Bundle, while the two models are set as fields
     * directly. Passing a null fontModelSelected makes initViews skip prefilling the editor.
     */
    public static AddFontDialogFragment newInstance(FontModel fontModelSelected, FontPosModel fontPosModelSelected,
                                                    String str, int colorCode, int gravityPos) {
        AddFontDialogFragment fragment = new AddFontDialogFragment();
        fragment.fontModelSelected = fontModelSelected;
        fragment.fontPosModelSelected = fontPosModelSelected;

        Bundle args = new Bundle();
        args.putString(TEXT, str);
        args.putInt(COLOR_CODE, colorCode);
        args.putInt(TEXT_POS, gravityPos);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Implemented by the parent fragment or host activity, which onAttach casts to this type. pos
     * is the index into the position list and colorCode is a color int as android.graphics.Color
     * uses.
     */
    public interface TypeFaceFontListener {
        void onTextItemAdd(FontModel fontModel, FontPosModel fontPosModel, String text, int pos, int colorCode);
    }

    public AddFontDialogFragment() {
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runs only with arguments, so a fragment built with the plain constructor keeps the field
        // defaults.
        if (getArguments() != null) {
            textSelected = getArguments().getString(TEXT);
            colorSelected = getArguments().getInt(COLOR_CODE);
            gravityPos = getArguments().getInt(TEXT_POS);
        }

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The root is kept in the view field because findViews searches it rather than the
        // parameter onViewCreated receives.
        view = inflater.inflate(R.layout.fragment_item_list_dialog, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        findViews();
        initViews();
        setListeners();
    }

    private void findViews() {
        edt_text = view.findViewById(R.id.edt_text);
        rv_font_list = view.findViewById(R.id.rv_font_list);
        rv_font_pos = view.findViewById(R.id.rv_font_pos);
        iv_done = view.findViewById(R.id.iv_done);
        iv_color_pick = view.findViewById(R.id.iv_color_pick);
    }

    private void initViews() {

        // The prefill branch is the only place the argument color and text reach the editor. With
        // no font given, the editor starts empty in its layout color, though colorSelected is
        // still what onClick sends.
        if (fontModelSelected != null) {
            edt_text.setTypeface(fontModelSelected.getTypeface());
            edt_text.setTextColor(colorSelected);
            edt_text.setText(textSelected);
        } else {
            // Default font when none was passed, so fontModelSelected is non-null before the done
            // button is wired.
            Typeface typeface = Typeface.createFromAsset(getActivity().getAssets(), "fonts/typefaces/Quicksand-Regular.ttf");
            fontModelSelected = new FontModel();
            fontModelSelected.setTypeface(typeface);
            fontModelSelected.setFontName("Quicksand-Regular.ttf");
        }

        AssetManager assetManager = getActivity().getAssets();
        try {
            // Each file in the folder becomes one FontModel named by its file name. Any exception,
            // whether from the listing or from loading one font, is printed and ends the loop, so
            // fonts loaded before it stay in the grid and later ones are skipped.
            final String[] files = assetManager.list("fonts/typefaces");
            List<String> filesList = new LinkedList<>(Arrays.asList(files));
            if (filesList.size() > 0) {
                for (int i = 0; i < filesList.size(); i++) {
                    Typeface typeface = Typeface.createFromAsset(getActivity().getAssets(), "fonts/typefaces/" + filesList.get(i));
                    FontModel fontModel = new FontModel();
                    fontModel.setFontName(filesList.get(i));
                    fontModel.setTypeface(typeface);
                    al_fontModels.add(fontModel);
                }
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        gridLayoutManager = new GridLayoutManager(getContext(), 2);
        rv_font_list.setLayoutManager(gridLayoutManager);
        gridSpacingItemDecoration = new GridSpacingItemDecoration(2, 8, true);
        rv_font_list.addItemDecoration(gridSpacingItemDecoration);

        fontAdapter = new FontAdapter(al_fontModels, getContext(), new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Applies the tapped font to the editor at once and remembers it for onClick;
                // position indexes al_fontModels, the list the adapter was given.
                edt_text.setTypeface(al_fontModels.get(position).getTypeface());
                fontModelSelected = al_fontModels.get(position);
            }

            @Override
            public void onItemLongClick(View view, int pos) {

            }
        });
        rv_font_list.setAdapter(fontAdapter);


        // The position list must be built before FontPosAdapter receives it and before any tap
        // reads from it.
        buildFontPosList();
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 4);
        rv_font_pos.setLayoutManager(gridLayoutManager);
        GridSpacingItemDecoration gridSpacingItemDecoration = new GridSpacingItemDecoration(4, 4, true);
        rv_font_pos.addItemDecoration(gridSpacingItemDecoration);

        // The argument gravityPos is handed to the adapter. A tap sets both the index and its
        // model: tapping index 5, for example, gives gravityPos 5 and the Top Left model.
        fontPosAdapter = new FontPosAdapter(fontPosModels, getContext(), gravityPos, new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                gravityPos = position;
                fontPosModelSelected = fontPosModels.get(position);
            }

            @Override
            public void onItemLongClick(View view, int pos) {

            }
        });
        rv_font_pos.setAdapter(fontPosAdapter);
    }

    /**
     * Appends the seven entries in fixed order: Bottom Left, Bottom Right, Center, Center Align,
     * Center Bottom, Top Left, Top Right, so index 0 is Bottom Left. Reordering them changes what
     * a passed-in gravityPos means.
     */
    private void buildFontPosList() {
        FontPosModel fontPosModel1 = new FontPosModel();
        fontPosModel1.setGravity(BOTTOM_LEFT);
        fontPosModel1.setCmd(BOTTOM_LEFT_CMD);
        fontPosModels.add(fontPosModel1);

        FontPosModel fontPosModel2 = new FontPosModel();
        fontPosModel2.setGravity(BOTTOM_RIGHT);
        fontPosModel2.setCmd(BOTTOM_RIGHT_CMD);
        fontPosModels.add(fontPosModel2);

        FontPosModel fontPosModel3 = new FontPosModel();
        fontPosModel3.setGravity(CENTRE);
        fontPosModel3.setCmd(CENTRE_CMD);
        fontPosModels.add(fontPosModel3);

        FontPosModel fontPosModel4 = new FontPosModel();
        fontPosModel4.setGravity(CENTRE_ALIGN);
        fontPosModel4.setCmd(CENTRE_ALIGN_CMD);
        fontPosModels.add(fontPosModel4);

        FontPosModel fontPosModel5 = new FontPosModel();
        fontPosModel5.setGravity(CENTRE_BOTTOM);
        fontPosModel5.setCmd(CENTRE_BOTTOM_CMD);
        fontPosModels.add(fontPosModel5);

        FontPosModel fontPosModel6 = new FontPosModel();
        fontPosModel6.setGravity(TOP_LEFT);
        fontPosModel6.setCmd(TOP_LEFT_CMD);
        fontPosModels.add(fontPosModel6);

        FontPosModel fontPosModel7 = new FontPosModel();
        fontPosModel7.setGravity(TOP_RIGHT);
        fontPosModel7.setCmd(TOP_RIGHT_CMD);
        fontPosModels.add(fontPosModel7);


    }

    private void setListeners() {
        iv_done.setOnClickListener(this);
        iv_color_pick.setOnClickListener(this);
    }

    /**
     * Prefers the parent fragment when nested, otherwise the host context; the cast throws
     * ClassCastException if the chosen one does not implement TypeFaceFontListener.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Fragment parent = getParentFragment();
        if (parent != null) {
            mListener = (TypeFaceFontListener) parent;
        } else {
            mListener = (TypeFaceFontListener) context;
        }
    }

    @Override
    public void onDetach() {
        // Cleared so that onClick, which checks for null, sends nothing once the fragment is
        // detached.
        mListener = null;
        super.onDetach();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.iv_color_pick:
                // The picker always opens on black rather than on colorSelected, and its alpha
                // slider lets the chosen int carry transparency.
                ColorPickerDialog.newBuilder()
                        .setDialogType(ColorPickerDialog.TYPE_CUSTOM)
                        .setAllowPresets(false)
                        .setDialogId(DIALOG_ID)
                        .setColor(Color.BLACK)
                        .setShowAlphaSlider(true)
                        .show(getActivity());
                break;

            case R.id.iv_done:

                // Text is trimmed before the blank check and before it is sent, so input like "
                // Hi " goes out as "Hi"; blank input sends nothing, yet the dialog still closes.
                // fontPosModelSelected is whatever newInstance passed until a position is tapped,
                // so it can be null while gravityPos still carries the argument index.
                if (!PearlTextUtils.isBlank(edt_text.getText().toString().trim())) {
                    if (mListener != null) {
                        mListener.onTextItemAdd(fontModelSelected, fontPosModelSelected,
                                edt_text.getText().toString().trim(), gravityPos, colorSelected);
                    }
                }

                dismiss();
                break;
        }
    }


    /**
     * Entry point for a picked text color: stores it for onClick and shows it in the editor at
     * once. It touches edt_text, so the view must already have been created.
     */
    public void onColorSelected(int newColor) {
        Log.e(TAG, "onColorSelected: ");
        colorSelected = newColor;
        edt_text.setTextColor(colorSelected);
    }

}
