package ro.dalvetec.licensemanager;

import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

import ro.dalvetec.util.Base64Decoder;

/**
 * The public key the license signatures are checked with.
 * <p>
 * The maker's key is not part of this program. This DSA key stands in its place; its private
 * half was never kept, so no license key verifies against it.
 * </p>
 */
public class SwPublicKey {

  /**
   * The X.509 encoding of the DSA public key, in Base64.
   */
  private static final String ENCODED_KEY =
      "MIIBtzCCASwGByqGSM44BAEwggEfAoGBAP1/U4EddRIpUt9KnC7s5Of2EbdSPO9EAMMeP4C2USZpRV1A" +
      "IlH7WT2NWPq/xfW6MPbLm1Vs14E7gB00b/JmYLdrmVClpJ+f6AR7ECLCT7up1/63xhv4O1fnxqimFQ8E" +
      "+4P208UewwI1VBNaFpEy9nXzrith1yrv8iIDGZ3RSAHHAhUAl2BQjxUjC8yykrmCouuEC/BYHPUCgYEA" +
      "9+GghdabPd7LvKtcNrhXuXmUr7v6OuqC+VdMCz0HgmdRWVeOutRZT+ZxBxCBgLRJFnEj6EwoFhO3zwky" +
      "jMim4TwWeotUfI0o4KOuHiuzpnWRbqN/C/ohNWLx+2J6ASQ7zKTxvqhRkImog9/hWuWfBpKLZl6Ae1Ul" +
      "ZAFMO/7PSSoDgYQAAoGAMmyMBrjfLKkky8FBYl/DVRpROFm6m6sgKme05M7bXEgRo22pSxkDrhtcqVvz" +
      "vBvuauHLWJwu4VLZCwPr49SmPxdFTCzlA7JIjs6TP0zpt24UuVB9vIwSm5/falj6qi4s5d9YTMmUwRuG" +
      "oq4TrB08AP17kRgHQ1Gz8QV97ZTdQJk=";

  /**
   * @return The public key.
   * @throws NoSuchAlgorithmException If DSA is not available.
   * @throws InvalidKeySpecException If the key cannot be decoded.
   */
  public PublicKey getPublicKey() throws NoSuchAlgorithmException, InvalidKeySpecException {
    return KeyFactory.getInstance("DSA").generatePublic(
        new X509EncodedKeySpec(Base64Decoder.decodeBuffer(ENCODED_KEY)));
  }
}
