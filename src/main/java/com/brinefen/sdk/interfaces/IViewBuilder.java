/*
 * Builds an IContainerView for a ContainerActivity from its saved instance state.
 */
package com.brinefen.sdk.interfaces;

import android.os.Bundle;

import com.brinefen.sdk.activity.ContainerActivity;

public interface IViewBuilder {

    IContainerView create(ContainerActivity activity, Bundle savedInstanceState);
}
