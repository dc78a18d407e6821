// Stand-in for the uni-app host's JavaScript callback, which no registry serves.
package io.dcloud.feature.uniapp.bridge;

public interface UniJSCallback {
    void invoke(Object data);
}
