package ro.dalvetec.licensemanager;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;
import java.text.MessageFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Properties;

import ro.dalvetec.util.Base64Decoder;
import ro.dalvetec.util.NumberParserUtil;

/**
 * The main class responsible with verifying the oXygen licenses.
 */
public class Encryption implements EncryptionConstants{

	/**
	 * License information as read from the license text.
	 */
	protected LicenseInformation licenseInfo = null;
	/**
	 * Product descriptor encapsulates the product information
	 */
	private ProductDescriptor productNameObtainer = null;

	/**
	 * <p>Object constructor, build an encryption object with the aim of verifying/reading a product license.</p>
	 * 
	 * @param productNameObtainer Product name obtainer.
	 */
	public Encryption(ProductDescriptor productNameObtainer){
		this.productNameObtainer = productNameObtainer;
	}
	
	/**
	 * Get the license information as they were read from the license file.
	 * 
	 * @return The license information.
	 */
	public LicenseInformation getLicenseInformations(){
		return licenseInfo;
	}
	
	/**
	 * Verify the validity of a license and also if it is intended to
	 * be used by the current component name and version.
	 * 
	 * @param licenseInfo License information.
	 * @param productVersion Product version.
	 * @param compNames Component names.
	 * 
	 * @throws LicenseMalformedException Incorrect license signature.
	 * @throws LicenseExpiredException License is out of his validity period.
	 * @throws WrongLicenseVersionException The product version is newer than the last release date for the current license.
	 * @throws WrongLicenseComponentException The license is intended for another component.
	 */
	private void verifyLicense(LicenseInformation licenseInfo, String productVersion, String[] compNames) 
	throws LicenseMalformedException, LicenseExpiredException, WrongLicenseVersionException{
		// Validate signature
		checkSignature(licenseInfo);
		
		boolean rightLicense = false;
		// Only the first component with a non-empty licensed version is checked, because of the
		// break below. The order of compNames matters.
		for(int i = 0; i < compNames.length; i++){
			String productLicenseVersion = licenseInfo.getVersion(compNames[i]);
			if(productLicenseVersion == null || productLicenseVersion.length() == 0){
				continue;
			}
			rightLicense = true;
			
			if(productVersion != null){
				// These defaults make a license version that fails to parse compare as older than
				// the product. The parse error is only printed.
				int licenseProductVersion = -1;
				int productProductVersion = 1;
				try {
					licenseProductVersion = NumberParserUtil.parseInt(productLicenseVersion);
					productProductVersion = NumberParserUtil.parseInt(productVersion);
				} catch (ro.dalvetec.util.NumberFormatException e) {
					e.printStackTrace();
				}
				if(licenseProductVersion < productProductVersion){
					boolean wrongVersion = true;
					// This reads the field, which the public verifyLicense sets to this same
					// object before calling.
					if(!LicenseInformation.isOldStyleLicense(this.licenseInfo.getVersion(), this.licenseInfo.getComponents())){
						int duration = this.licenseInfo.getDuration();
						// A zero duration counts as one month.
						if(duration == 0){
							duration = 31;
						}
						// The int duration is widened to long by the multiplication, e.g. 365 days
						// give 31,536,000,000 ms. A term ending after the product's major release
						// date still covers the newer version.
						long endTime = this.licenseInfo.getStartDate().getTime() + duration * MILIS_OF_A_DAY;
						Date prodLicensingVersionDate = productNameObtainer.getMajorReleaseDate();
						if(new Date(endTime).after(prodLicensingVersionDate)){
							wrongVersion = false;
						}
					}
					
					// A newer product version is not covered by permanent or subscription licenses.
					if(wrongVersion && (licenseInfo.isPermanentLicense() || licenseInfo.isSubscription())){
						throw new WrongLicenseVersionException(
								productVersion, licenseInfo.getVersion(compNames[i])); 
					}
				}
			}
			break;
		}
		// No listed component had a version in the license. A null product name is shown as '' in
		// the message.
		if(!rightLicense){
			String licenseString = productNameObtainer.getProductName(licenseInfo.getComponents());
			StringBuilder productsName = new StringBuilder();
			productsName.append(MessageFormat.format(
					productNameObtainer.getWrongLicenseMessage(), 
					(licenseString == null? "''" : licenseString), 
					productNameObtainer.getProductName(Arrays.asList(compNames))));
			
			throw  new WrongLicenseComponentException(productsName.toString());
		}
		// Verify expiration
		Date today = new Date();

		if (!licenseInfo.isPermanentLicense()) {
			String category = licenseInfo.getCategory().toLowerCase();
			// The category test ignores case. Plain "academic" and "academic-floating" skip this
			// version check.
			if(category.startsWith("academic") && !"academic".equals(category) && !"academic-floating".equals(category)) {
				// Other academic licenses must cover the product version.
				String licenseProductVersion = licenseInfo.getVersion();
				int intLicenseProductVersion = -1;
				int intProductVersion = 1;
				try {
					intLicenseProductVersion = NumberParserUtil.parseInt(licenseProductVersion);
					intProductVersion = NumberParserUtil.parseInt(productVersion);
				} catch (ro.dalvetec.util.NumberFormatException e) {
					e.printStackTrace();
				}
				if(intLicenseProductVersion < intProductVersion){
					throw new WrongLicenseVersionException(
							productVersion, licenseProductVersion); 
				}
			}
			
			
			// Both limits are exclusive for failure: a time before the start date is also reported
			// as expired.
			if (today.getTime() > licenseInfo.getExpireDate().getTime() || 
					today.getTime() < licenseInfo.getStartDate().getTime() ) {
				throw new LicenseExpiredException(
						"License has expired on date: " + LicenseInformation.DATE_FORMAT.format(licenseInfo.getExpireDate()),
						licenseInfo.isSubscription());
			}
		}
	}	
	
	/**
	 * Verify the validity of the license and also if the license is valid for the
	 * indicated names if specified. Exceptions are thrown if the license is no longer
	 * valid (to let the user know the exact reason).
	 * 
	 * @param licenseText Text containing the license information.
	 * @param productVersion Product version to be verified.
	 * @param compsNames Component name to be verified.
	 * 
	 * @throws LicenseMalformedException Signature is broken.
	 * @throws LicenseExpiredException License is no longer valid due to the expiration date.
	 * @throws WrongLicenseVersionException Product version is newer than the last version for the given license (cannot be upgraded).
	 */
	public void verifyLicense(String licenseText, String productVersion, String[] compsNames) 
	throws LicenseMalformedException, LicenseExpiredException, WrongLicenseVersionException {
		// Decode license
		if (licenseText == null) {
			// Only this entry point rejects null; getLicenseInformation does not check.
			throw new LicenseMalformedException("License cannot be void.");
		}

		Properties props = getLicenseProperties(licenseText);
		// The field is set before verification, so getLicenseInformations returns the parsed data
		// even when verification throws.
		licenseInfo = new LicenseInformation(props);
		// Verify license
		verifyLicense(licenseInfo, productVersion, compsNames);
	}

	/**
	 * Get the license information from a license. The signature is not verified.
	 * 
	 * @param licenseText The license text.
	 * 
	 * @return The license information.
	 * @throws LicenseMalformedException If the license text cannot be read.
	 */
	public static LicenseInformation getLicenseInformation(String licenseText) throws LicenseMalformedException {
		// Decode license
		Properties props = Encryption.getLicenseProperties(licenseText);
		LicenseInformation licenseInformation = new LicenseInformation(props);
		return licenseInformation;
	}

	/**
	 * Check if the license signature is valid.
	 * 
	 * @param licenseInfo The tested information.
	 * @throws LicenseMalformedException If the signature is missing or invalid.
	 */
	public static void checkSignature(LicenseInformation licenseInfo)
			throws LicenseMalformedException {
		// The signed text is rebuilt from the parsed fields, so any change to a field makes
		// verification fail.
		String signedData = getLicenseText(licenseInfo);
		String signature = licenseInfo.getSignature();
		if(signature == null){
			throw new LicenseMalformedException("The signature is missing.");
		}
		try {
			Signature signatureInstance;
			// The signed text is encoded as UTF-8. Every checked failure below is turned into
			// LicenseMalformedException.
			signatureInstance = Signature.getInstance("SHA1withDSA");
			signatureInstance.initVerify(new SwPublicKey().getPublicKey());   
			signatureInstance.update(signedData.getBytes("UTF8"));
			boolean verifySignature = signatureInstance.verify(
					Base64Decoder.decodeBuffer(signature));
			if(!verifySignature){
				throw new LicenseMalformedException("Invalid license key.");
			}
		} catch (InvalidKeyException e) {
			throw new LicenseMalformedException("Invalid key.");
		} catch (NoSuchAlgorithmException e) {
			throw new LicenseMalformedException("No such algorithm:" + e.getMessage());
		} catch (InvalidKeySpecException e) {
			throw new LicenseMalformedException("Invalid key specification:" + e.getMessage());
		} catch (SignatureException e) {
			throw new LicenseMalformedException("Signature problem:" + e.getMessage());
		} catch (UnsupportedEncodingException e) {
			throw new LicenseMalformedException("Unsuported encoding:" + e.getMessage());
		}
	}
	
    /**
	 * Filter the unknown characters with a substitute character.
	 * 
	 * @param inString The input string
	 * @return The substitute string
	 */
	public static String filterOutUnknownCharacters(String inString){
		StringBuilder tmp = new StringBuilder(inString);
		int length = tmp.length();
		for (int i = 0; i < length; i++) {
			// This is a case-insensitive allowlist: letters, digits, space, underscore, hyphen,
			// dot and at sign. Anything else becomes '_', e.g. "José" gives "Jos_". Changing the
			// set changes the signed text and breaks existing signatures.
			if("BADCEFGHIJKLNMOPQRSTUVWXZY0123456789 _-.@".
					indexOf(Character.toUpperCase(tmp.charAt(i))) == -1) {
				tmp.setCharAt(i, '_');
			}
		}
		return tmp.toString();
	}
	
	/**
	 * The string whith which the signature was computed according to the Signature DSS
	 * 
	 * @param licenseInfo The license information
	 * @return The string used to calculate the signature.
	 */
	protected static String getLicenseText(LicenseInformation licenseInfo){
		// The fields are joined with no separators, and their order is part of the signed data.
		StringBuilder signString = new StringBuilder();
		signString.append(filterOutUnknownCharacters(licenseInfo.getName()));
		signString.append(filterOutUnknownCharacters(licenseInfo.getCompany()));
		signString.append(LicenseInformation.DATE_FORMAT.format(licenseInfo.getStartDate()));
		// Evaluation licenses leave the duration out of the signed text.
		if (licenseInfo.licenseKind != LicenseInformation.LicenseKind.EVALUATION) {
			signString.append(licenseInfo.getDuration());
		}
		signString.append(licenseInfo.getNumberOfLicenses());
		signString.append(filterOutUnknownCharacters(licenseInfo.getCategory()));
		signString.append(filterOutUnknownCharacters(licenseInfo.getComponents().toString()));
		
		if(LicenseInformation.isOldStyleLicense(licenseInfo.getVersion(), licenseInfo.getComponents())){
			// The version is repeated once per component, e.g. two components and version 12 give
			// "[12, 12]", which is filtered to "_12_ 12_".
			String[] licVers = new String[licenseInfo.getComponents().size()];
			Arrays.fill(licVers, licenseInfo.getVersion());
			signString.append(filterOutUnknownCharacters(Arrays.asList(licVers).toString()));
		} else {
			signString.append(filterOutUnknownCharacters(licenseInfo.getVersion()));	
		}
		
		return signString.toString();
	}
	
	/**
	 * Get from the characther stream the attributes of a Properties object.
	 * 
	 * @param licenseText The license text stream. 
	 * @return A Properties object containing the license properties.
	 * 
	 * @throws LicenseMalformedException Problem loading license properties from file
	 */
	public static Properties getLicenseProperties(String licenseText)
		throws LicenseMalformedException {
		Properties licenseProperties = new Properties();
        // Strip the leading non alphanumeric characters from every line.
        try {
            ByteArrayInputStream lis = new ByteArrayInputStream(licenseText.getBytes("ISO8859-1"));
            BufferedReader fis = new BufferedReader(new InputStreamReader(lis));
            String aLine; 
            StringBuilder temp = new StringBuilder();
            while ( (aLine = fis.readLine()) != null) {
                // Leading characters that are not letters or digits are stripped, e.g. "# name=x"
                // becomes "name=x". Comment markers therefore stop hiding lines, and a line
                // without letters or digits becomes empty.
                int firstNonBlankChar = 0;
                for (int i = 0; i < aLine.length(); i++) {
                    if (Character.isLetterOrDigit(aLine.charAt(i))) {
                        firstNonBlankChar = i;
                        break;
                    }
                    
                    if (i == aLine.length() - 1) {
                        firstNonBlankChar = -1;
                    }
                }
                String tmp = "";
                if (firstNonBlankChar != -1) {
                    tmp = aLine.substring(firstNonBlankChar);
                }
                
                temp.append(tmp).append("\n");
            }
            // Properties.load reads bytes as ISO 8859-1, matching this encoding.
            lis = new ByteArrayInputStream(temp.toString().getBytes("ISO8859-1"));
            licenseProperties.load(lis);
            lis.close();
        } catch (IOException iOException) {
        	throw new LicenseMalformedException("The license cannot be read due to: " + iOException.getMessage());
        }
		
		return licenseProperties;
	}
}
