// Stand-in for the Box SDK (not served): the session's stand-in user.
package com.box.androidsdk.content.models;

public class BoxUser {
}
