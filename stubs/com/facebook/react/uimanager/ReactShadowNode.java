// Stand-in for React Native's ReactShadowNode; there is no layout tree here.
package com.facebook.react.uimanager;

public interface ReactShadowNode<T extends ReactShadowNode> {}
