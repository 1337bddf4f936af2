// Small working replacement for com.chootdev.csnackbar (not served here): the bar's kind.
package com.chootdev.csnackbar;

public enum Type {
    ERROR
}
