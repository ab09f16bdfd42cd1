/*
 * Receives the result bundle when a web container closes or fails to open.
 */
package com.calvalio.webcontainer.outer;

import android.os.Bundle;

public interface WebContainerListener {

    void onWebContainerCloseCallback(Bundle bundle);
}
