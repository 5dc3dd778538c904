/*
 * Declares two methods that each take an empty view: setEmptyView and setEmptyViewInternal.
 */
package com.zalrevio.pulltorefresh.library.util;

import android.view.View;

public interface EmptyViewMethodAccessor {

    void setEmptyViewInternal(View emptyView);

    void setEmptyView(View emptyView);

}
