/*
 * A sync exception whose getErrorCode always reports "wrong_domain_in"; its constructors only pass
 * an optional message upward.
 */
package org.quadarix.gnotes.sync.exception;

public class AccountDomainINErrorException extends GNotesSyncException {

  public AccountDomainINErrorException() {
    super();
  }

  public AccountDomainINErrorException(String detailMessage) {
    super(detailMessage);
  }

  @Override
  public String getErrorCode() {
    return "wrong_domain_in";
  }

}
