// Stand-in for React Native's ViewManager. createView and updateProperties are what React Native's UI manager
// does for JS: make a view with its tag, then set the props through the @ReactProp / @ReactPropGroup setters.
package com.facebook.react.uimanager;

import android.view.View;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.uimanager.annotations.ReactProp;
import com.facebook.react.uimanager.annotations.ReactPropGroup;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Map;

public abstract class ViewManager<T extends View, C extends ReactShadowNode> {
  public abstract String getName();

  protected abstract T createViewInstance(ThemedReactContext reactContext);

  public T createView(int reactTag, ThemedReactContext reactContext) {
    T view = createViewInstance(reactContext);
    view.setId(reactTag);
    return view;
  }

  public void onDropViewInstance(T view) {}

  /**
   * Finds setters by reflection and never calls onAfterUpdateTransaction, which React Native's
   * ViewManager runs after setting props.
   */
  public void updateProperties(T viewToUpdate, ReadableMap props) {
    for (Map.Entry<String, Object> prop : props.toHashMap().entrySet()) {
      for (Method method : getClass().getMethods()) {
        try {
          ReactProp single = method.getAnnotation(ReactProp.class);
          ReactPropGroup group = method.getAnnotation(ReactPropGroup.class);
          if (single != null && single.name().equals(prop.getKey())) {
            method.invoke(this, viewToUpdate, convert(prop.getValue(), method.getParameterTypes()[1], 0f));
          } else if (group != null && Arrays.asList(group.names()).contains(prop.getKey())) {
            method.invoke(this, viewToUpdate, Arrays.asList(group.names()).indexOf(prop.getKey()),
                convert(prop.getValue(), method.getParameterTypes()[2], group.defaultFloat()));
          }
        } catch (ReflectiveOperationException e) {
          throw new IllegalStateException("Error setting prop " + prop.getKey(), e);
        }
      }
    }
  }

  private static Object convert(Object value, Class<?> type, float defaultFloat) {
    // Null gives 0, false, or 0 for @ReactProp floats; React Native uses the annotation's
    // defaultInt, defaultBoolean and defaultFloat.
    if (type == float.class) return value == null ? defaultFloat : ((Number) value).floatValue();
    if (type == int.class) return value == null ? 0 : ((Number) value).intValue();
    if (type == boolean.class) return value != null && (Boolean) value;
    return value;
  }

  public Map<String, Integer> getCommandsMap() {
    return null;
  }

  public void receiveCommand(T root, int commandId, ReadableArray args) {}

  public Map<String, Object> getExportedCustomDirectEventTypeConstants() {
    return null;
  }
}
