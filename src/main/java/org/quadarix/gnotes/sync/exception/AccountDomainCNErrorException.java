/*
 * A sync exception whose getErrorCode always reports "wrong_domain_cn"; its constructors only pass
 * an optional message upward.
 */
package org.quadarix.gnotes.sync.exception;

public class AccountDomainCNErrorException extends GNotesSyncException {

  public AccountDomainCNErrorException() {
    super();
  }

  public AccountDomainCNErrorException(String detailMessage) {
    super(detailMessage);
  }

  @Override
  public String getErrorCode() {
    return "wrong_domain_cn";
  }

}
