package com.pritavik.chatstories.MainScreen.presenter;

/**
 * What MainScreenModel may call back on its presenter. The model answers synchronously, so there
 * is nothing to call yet.
 */
public interface IMainScreenModelPresenter {
}
