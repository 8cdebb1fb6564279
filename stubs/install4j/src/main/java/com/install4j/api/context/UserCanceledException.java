// Stand-in for install4j's UserCanceledException.
package com.install4j.api.context;

public class UserCanceledException extends Exception {
}
