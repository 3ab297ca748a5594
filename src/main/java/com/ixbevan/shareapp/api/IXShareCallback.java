/*
 * Interface the caller passes to shareApp to receive an IXShareResult.
 */
package com.ixbevan.shareapp.api;

public interface IXShareCallback
{
    void onShareFinished(IXShareResult result);
}
