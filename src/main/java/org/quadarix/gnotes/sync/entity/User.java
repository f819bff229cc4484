/*
 * Empty user entity type, declaring no fields, constructors or methods.
 */
package org.quadarix.gnotes.sync.entity;

public class User {
}
