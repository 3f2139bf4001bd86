/*
 * Holds the gallery screen's text as LiveData, set once to a fixed placeholder at creation;
 * getText exposes it typed as read-only LiveData.
 */
package com.privelor.numericalmethodstools.ui.gallery;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.ViewModel;

public class GalleryViewModel extends ViewModel {

    private MutableLiveData<String> mText;

    public GalleryViewModel() {
        mText = new MutableLiveData<>();
        mText.setValue("This is gallery fragment");
    }

    public LiveData<String> getText() {
        return mText;
    }
}
