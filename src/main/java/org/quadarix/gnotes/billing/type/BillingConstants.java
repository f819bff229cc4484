/*
 * Empty final class that declares no constants or other members.
 */
package org.quadarix.gnotes.billing.type;

public final class BillingConstants {
}
