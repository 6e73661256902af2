package com.pritavik.libraryblock.SkeletonBlockTemplate;

import android.app.Application;

/**
 * Base of the app's Application. Customizable views only work in an app whose Application
 * extends it (see CustomizableView.assertSkeletonTemplate).
 */
public class SkeletonApplication extends Application {
}
