// Stand-in for React Native's com.facebook.react.common.LifecycleState: where the host activity is
// in its life, as the React instance knows it.
package com.facebook.react.common;

public enum LifecycleState {
    RESUMED
}
