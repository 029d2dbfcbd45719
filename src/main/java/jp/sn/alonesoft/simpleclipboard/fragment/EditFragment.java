/*
 * Screen body for editing one clip text. The text is either an existing clip passed as a
 * Serializable under BUNDLE_KEY_CLIP_DATA, text from another app under BUNDLE_KEY_OTHER_APP_DATA,
 * or empty input. onCreate reads the arguments and gets the shared database. onCreateView fills
 * the field and dates and starts a live character count. saveClipText, called from outside,
 * updates the existing row when a clip was given and inserts a new one otherwise.
 */
package jp.sn.alonesoft.simpleclipboard.fragment;

import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputEditText;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import jp.sn.alonesoft.simpleclipboard.R;
import jp.sn.alonesoft.simpleclipboard.constant.MyConst;
import jp.sn.alonesoft.simpleclipboard.dataclass.MyClipData;
import jp.sn.alonesoft.simpleclipboard.db.DBInstance;
import jp.sn.alonesoft.simpleclipboard.util.MyDateUtil;
import jp.sn.alonesoft.simpleclipboard.util.SQLUtil;

public class EditFragment extends Fragment {

    public static final String FRAGMENT_NAME = EditFragment.class.getName();

    /**
     * Non-null only when editing an existing clip. saveClipText uses it to choose update over
     * insert, so text from another app is saved as a new row.
     */
    private MyClipData myClipData;
    private String shareText;
    private boolean isOtherAppData;
    private TextInputEditText editText;
    private TextView textClipDate;
    private TextView textUseDate;
    private TextView textWordCount;
    private SQLiteDatabase db;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // With no arguments the host activity is finished and nothing below runs, so the clip,
        // shared text and database fields all stay null.
        if (getArguments() == null) {
            getActivity().finish();
        } else {
            // 編集対象のﾃﾞｰﾀ
            if (getArguments().getSerializable(MyConst.BUNDLE_KEY_CLIP_DATA) != null) {
                // When both keys are present, the clip branch wins.
                myClipData = (MyClipData) getArguments().getSerializable(MyConst
                        .BUNDLE_KEY_CLIP_DATA);
                isOtherAppData = false;

                // 他から渡されたときの処理
            } else if (getArguments().getSerializable(MyConst.BUNDLE_KEY_OTHER_APP_DATA) != null) {
                // Read with getString after the check above confirmed that the key holds a value.
                shareText = getArguments().getString(MyConst.BUNDLE_KEY_OTHER_APP_DATA);
                isOtherAppData = true;
            }

            // Same DBInstance singleton the list fragments use.
            db = DBInstance.INSTANCE.getDb(getContext());

        }

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable
    Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_edit, container, false);

        editText = view.findViewById(R.id.edit_clip);
        textClipDate = view.findViewById(R.id.text_clip_date);
        textUseDate = view.findViewById(R.id.text_use_date);
        textWordCount = view.findViewById(R.id.text_word_count);

        // Removing first keeps the same watcher from being attached twice to this field.
        editText.removeTextChangedListener(watchHandler);
        editText.addTextChangedListener(watchHandler);


        // An existing clip also shows its saved and last-used times through
        // MyDateUtil.longToTimeString. Text from another app only fills the field and leaves the
        // date views as inflated.
        if (myClipData != null) {
            editText.setText(myClipData.getClipText());
            textClipDate.setText(MyDateUtil.longToTimeString(getActivity(), myClipData
                    .getSaveDate()));
            textUseDate.setText(MyDateUtil.longToTimeString(getActivity(), myClipData.getUseDate
                    ()));
            textWordCount.setText(String.valueOf(editText.getText().toString().length()));

        } else if (shareText != null) {
            editText.setText(shareText);

        }

        // Counts after setText. For example "hello" shows 5, and with no clip or shared text the
        // field is empty and shows 0.
        textWordCount.setText(String.valueOf(editText.getText().toString().length()));

        return view;
    }

    /**
     * Recomputes the count from the full new length s.length() on every edit. setText also
     * triggers it.
     */
    private final TextWatcher watchHandler = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            Log.d("aaaa", "beforeTextChanged：" + start);
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            textWordCount.setText(String.valueOf(s.length()));
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };


    /**
     * DBにﾃｷｽﾄを保存する
     */
    public void saveClipText() {
        // Must run after onCreateView, because it reads editText. Editing passes the original clip
        // object together with the new text to updateClipText.
        if (myClipData != null) {
            SQLUtil.updateClipText(db, myClipData, editText.getText().toString());
        } else {
            SQLUtil.insertNewClipText(db, editText.getText().toString());
        }
    }

}
