// Stand-in for install4j's Context: the actions call none of its members.
package com.install4j.api.context;

public interface Context {
}
