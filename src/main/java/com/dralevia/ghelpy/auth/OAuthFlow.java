package com.dralevia.ghelpy.auth;

/**
 * OAuth flows that are supported by this library
 */
public enum OAuthFlow {
  /**
   * Constant names are lowercase, so name() and valueOf() use these exact spellings.
   */
  accessCode,
  implicit,
  password,
  application
}
