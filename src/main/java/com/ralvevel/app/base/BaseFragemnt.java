/*
 * Fragment version of the screen helpers: onAttach builds the cache, toast helper, loading dialog
 * and HTTP helper, so they stay null until the fragment is attached. Navigation helpers start
 * activities from the fragment's context, and one overload copies a map of values into the intent
 * as extras.
 */
package com.ralvevel.app.base;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.ralvevel.app.http.HttpHelper;
import com.ralvevel.app.widget.LoadingDialog;
import com.ralvevel.library.utils.ACache;
import com.ralvevel.library.utils.Toastor;

import java.io.Serializable;
import java.util.Map;

public class BaseFragemnt extends Fragment {

    public ACache mCache;

    public Context mContext;

    private Toastor mToastor = null;

    public String TAG = "";

    public HttpHelper mHttpHelper = null;

    public LoadingDialog loadingDialog;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // TAG becomes the runtime subclass's fully qualified name.
        TAG = getClass().getName();
        mContext = context;
        mCache = ACache.get(context);
        mToastor = new Toastor(context);
        loadingDialog=new LoadingDialog(context);
        mHttpHelper = HttpHelper.getInstance();
    }

    public void showToast(int strId) {
        if (mToastor != null)
            mToastor.showSingletonToast(strId);
    }

    /**
     * Empty or null strings are skipped, as is any call made before onAttach.
     */
    public void showToast(String str) {
        if (mToastor != null && !TextUtils.isEmpty(str))
            mToastor.showSingletonToast(str);
    }

    public void JumpActivity(Class cls) {
        Intent intent = new Intent(getContext(), cls);
        startActivity(intent);
    }

    public void JumpActivity(Class cls, int requestCode) {
        Intent intent = new Intent(getContext(), cls);
        startActivityForResult(intent, requestCode);
    }

    /**
     * Each value goes in through the first matching type check; because Integer, Double and
     * Boolean are Serializable, they are stored through the Serializable overload. Values of any
     * other type, and null values, are not added.
     */
    public void JumpActivity(Class cls, Map<String, Object> map) {
        Intent intent = new Intent(getContext(), cls);
        if (map != null) {
            for (String key : map.keySet()) {
                Object object = map.get(key);
                if (object instanceof String)
                    intent.putExtra(key, (String) object);
                else if (object instanceof Serializable)
                    intent.putExtra(key, (Serializable) object);
                else if (object instanceof Integer)
                    intent.putExtra(key, (Integer) object);
                else if (object instanceof Double)
                    intent.putExtra(key, (Double) object);
                else if (object instanceof Boolean)
                    intent.putExtra(key, (Boolean) object);
            }
        }
        startActivity(intent);
    }


    /**
     * 显示键盘
     */
    public void showSoftInputFromWindow() {
        // getActivity() must be non-null here, so call this only while the fragment is attached.
        View view = getActivity().getWindow().peekDecorView();
        if (view != null) {
            InputMethodManager inputmanger = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            inputmanger.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }
}
