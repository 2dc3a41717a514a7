/*
 * Pairs a target with a helper, in one of several modes chosen by the constructor: an EditText
 * with an EmojiEditTextHelper, a dex OutputFinisher with an ArrayList of pending instructions, an
 * object with a retrofit Response, or a HelperProvider with a HelperAdapter. Each method casts
 * both fields to one mode's types, so only the methods matching that mode may be called. The
 * EditText methods delegate to the emoji helper's inner mHelper.
 */
package app.services;

import android.content.res.TypedArray;
import android.text.method.KeyListener;
import android.text.method.NumberKeyListener;
import android.util.AttributeSet;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;

import androidx.appcompat.R$styleable;
import androidx.emoji2.viewsintegration.EmojiEditTextHelper;

import com.android.dx.dex.DexOptions;
import com.android.dx.dex.code.DalvInsn;
import com.android.dx.dex.code.OutputFinisher;

import java.util.ArrayList;
import java.util.Objects;

import retrofit2.Response;

import TR.evtelin.HelperProvider;
import TR.helpers.HelperAdapter;
import TR.rentarex.OfferRequest;

public class EmojiInputHelper {
    public Object helper;
    public final Object target;

    public EmojiInputHelper(EditText editText) {
        this.target = editText;
        this.helper = new EmojiEditTextHelper(editText, false);
    }

    public void add(DalvInsn dalvInsn) {
        ((OutputFinisher) this.target).add(dalvInsn);
    }

    /**
     * Copies the list's instructions to the finisher in index order, then nulls helper, so a
     * second call throws NullPointerException.
     */
    public void appendSuffixToOutput() {
        int size = ((ArrayList) this.helper).size();
        for (int i = 0; i < size; i++) {
            ((OutputFinisher) this.target).add((DalvInsn) ((ArrayList) this.helper).get(i));
        }
        this.helper = null;
    }

    public KeyListener getKeyListener(KeyListener keyListener) {
        // NumberKeyListener instances are returned unchanged; any other listener comes back
        // wrapped by the emoji helper.
        return !(keyListener instanceof NumberKeyListener) ? ((EmojiEditTextHelper) this.helper).mHelper.getKeyListener(keyListener) : keyListener;
    }

    public void loadFromAttributes(AttributeSet attributeSet, int i) {
        TypedArray obtainStyledAttributes = ((EditText) this.target).getContext().obtainStyledAttributes(attributeSet, R$styleable.AppCompatTextView, i, 0);
        boolean z;
        try {
            // An unset attribute counts as enabled. The finally block recycles the array even if
            // reading throws, and setEnabled runs only after recycling.
            z = obtainStyledAttributes.hasValue(14) ? obtainStyledAttributes.getBoolean(14, true) : true;
        } finally {
            obtainStyledAttributes.recycle();
        }
        setEnabled(z);
    }

    public InputConnection onCreateInputConnection(InputConnection inputConnection, EditorInfo editorInfo) {
        EmojiEditTextHelper emojiEditTextHelper = (EmojiEditTextHelper) this.helper;
        // This check runs before the null test on inputConnection, so a missing helper throws even
        // when there is no connection to wrap.
        Objects.requireNonNull(emojiEditTextHelper);
        if (inputConnection == null) {
            return null;
        }
        return emojiEditTextHelper.mHelper.onCreateInputConnection(inputConnection, editorInfo);
    }

    public void setEnabled(boolean z) {
        ((EmojiEditTextHelper) this.helper).mHelper.setEnabled(z);
    }

    public EmojiInputHelper(Object obj, Response response) {
        this.target = obj;
        this.helper = response;
    }

    public EmojiInputHelper(OfferRequest offerRequest) {
        HelperProvider helperProvider = new HelperProvider(offerRequest);
        this.target = helperProvider;
        this.helper = new HelperAdapter(helperProvider);
    }

    /**
     * i2 only sizes the pending-instruction list; the other ints go to OutputFinisher.
     */
    public EmojiInputHelper(DexOptions dexOptions, int i, int i2, int i3, int i4) {
        this.target = new OutputFinisher(dexOptions, i, i3, i4);
        this.helper = new ArrayList(i2);
    }
}
