/*
 * Supplies no extra headers for download manager requests: getRequestHeaders always returns an
 * empty map.
 */
package ai.meldavex.allianz.plugins.filemanagement.delegate.impl;

import ai.meldavex.allianz.plugins.filemanagement.delegate.DownloadManagerRequestDelegate;

import java.util.Map;

import java.util.Collections;

/**
 * Default implementation for DownloadManagerRequestDelegate.
 */
public final class DownloadManagerRequestDelegateImpl implements DownloadManagerRequestDelegate {

    @Override
    public Map<String, String> getRequestHeaders() {
        // Collections.emptyMap is immutable, so a caller that tries to add entries to it gets
        // UnsupportedOperationException.
        return Collections.emptyMap();
    }
}
