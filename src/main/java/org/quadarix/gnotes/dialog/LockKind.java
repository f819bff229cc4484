/*
 * The two lock styles that LockKindDialog offers: pattern or PIN.
 */
package org.quadarix.gnotes.dialog;

enum LockKind {
    pattern, pin
}
