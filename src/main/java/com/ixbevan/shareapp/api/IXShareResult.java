/*
 * Result holder whose only field is a public, mutable message string.
 */
package com.ixbevan.shareapp.api;

public class IXShareResult
{
    public String message;
}
