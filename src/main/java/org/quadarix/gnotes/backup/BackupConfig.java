/*
 * Mutable holder for backup settings: integer mode, sequence and flags plus label and key strings,
 * read and written only through getters and setters.
 */
package org.quadarix.gnotes.backup;

public final class BackupConfig {

  private int mode;
  private int sequence;
  private int flags;

  private String label;
  private String key;

  /**
   * A new config starts with mode 1 and sequence and flags at 0, while label and key stay null
   * until set.
   */
  public BackupConfig() {
    mode = 1;
    sequence = 0;
    flags = 0;
  }

  public final int getMode() {
    return mode;
  }

  public final void setMode(int mode) {
    this.mode = mode;
  }

  public final int getSequence() {
    return sequence;
  }

  public final void setSequence(int sequence) {
    this.sequence = sequence;
  }

  public final int getFlags() {
    return flags;
  }

  public final void setFlags(int flags) {
    this.flags = flags;
  }

  public final String getLabel() {
    return label;
  }

  public final void setLabel(String label) {
    this.label = label;
  }

  public final String getKey() {
    return key;
  }

  public final void setKey(String key) {
    this.key = key;
  }

}
