package ro.dalvetec.licensemanager;

import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Properties;

import ro.dalvetec.util.BasicEqualer;
import ro.dalvetec.util.NumberFormatException;
import ro.dalvetec.util.NumberParserUtil;
import ro.dalvetec.util.StringListUtil;

/**
 * Holds, manages and provides access to the licensing info.
 */
public class LicenseInformation {
 
	/**
	 * Possible license kinds.
	 */
	public static enum LicenseKind {
		/**
		 * Permanent license, that never expires.
		 */
		PERMANENT,

		/**
		 * Trial license key.
		 */
		TRIAL,

		/**
		 * Subscription license key.
		 */
		SUBSCRIPTION,

		/**
		 * Evaluation only license.
		 */
		EVALUATION,

		/**
		 * Not for resale license.
		 */
		NOT_FOR_RESALE
	}

  /**
   * 8 days
   */
  public static final int LICENSE_TYPE_8_DAYS = 8;

  /**
   * 15 days
   */
  public static final int LICENSE_TYPE_15_DAYS = 15;

  /**
   * 31 days
   */
  public static final int LICENSE_TYPE_31_DAYS = 31;

  /**
   * 61 days
   */
  public static final int LICENSE_TYPE_61_DAYS = 61;

  /**
   * 75 days
   */
  public static final int LICENSE_TYPE_75_DAYS = 75;

  /**
   * 91 days
   */
  public static final int LICENSE_TYPE_91_DAYS = 91;

  /**
   * 121 days
   */
  public static final int LICENSE_TYPE_121_DAYS = 121;

  /**
   * 181 days
   */
  public static final int LICENSE_TYPE_181_DAYS = 181;

  /**
   * 183 days
   */
  public static final int LICENSE_TYPE_183_DAYS = 183;

  /**
   * 365 days
   */
  public static final int LICENSE_TYPE_365_DAYS = 365;




  /**
   * 366 days
   */
  public static final int LICENSE_TYPE_366_DAYS = 366;

  /**
   * Only the subscription list holds 183 and 366. 366 is the evaluation and not-for-resale length.
   */
  public static final Integer[] LICENSE_DURATIONS = {
    LICENSE_TYPE_8_DAYS,LICENSE_TYPE_15_DAYS,LICENSE_TYPE_31_DAYS,
    LICENSE_TYPE_61_DAYS,LICENSE_TYPE_75_DAYS,LICENSE_TYPE_91_DAYS,
    LICENSE_TYPE_121_DAYS, LICENSE_TYPE_181_DAYS, LICENSE_TYPE_365_DAYS
  };

  public static final Integer[] SUBSCRIPTION_LICENSE_DURATIONS = {
	  LICENSE_TYPE_183_DAYS, LICENSE_TYPE_366_DAYS
	};
  /**
   * 366 days
   */
  public static final int LICENSE_NFR_366_DAYS = 366;
  
  /**
   * Name of the Saxon EE licensed environment property.
   */
  public static final String SAXON_EE_LICENSED_ENV = "SAXON_EE_LICENSED_ENV";

  /**
   * The numbers of seats for the license.
   */
  int numberOfLicenses;
  

  /**
   * Registration name.
   */
  String registrationName = null;

  /**
   * Company name.
   */
  String company = null;

  /**
   * Kind of the license.
   */
  LicenseKind licenseKind = LicenseKind.TRIAL;

  /**
   * License duration in days. For a permanent license this is the maintenance period.
   * 
   * For a subscription license, this will be the duration of the last subscription period.
   */
  int duration = 0;

  /**
   * Start date.
   */
  Date startDate = null;
  
  /**
   * The expire date.
   */
  private Date expireDate = null;

  /**
   * License version.
   */
  String version = null;

  /**
   * Components.
   */
  List<String> components = null;
  
  /**
   * Category of the license
   */
  String category;

  /**
   * License signature.
   */
  String signature;

  /**
   * Property name: registration name.
   */
  public static final String LI_REGISTRATION_NAME = "Registration_Name";

  /** 
   *  Old name - accept it for backward compatibility
   */
  private static final String LI_REGISTRATION_NAME_BAD = "Registration Name";

  /**
   * Property name: company name.
   */
  public static final String LI_COMPANY = "Company";
  
  /**
   * Property name: license category
   */
  public static final String LI_CATEGORY = "Category";

  /**
   * Property name: the name of the property holding the number of seats for the license.
   */
  public static final String LI_NUMBER_OF_LICENSES = "Number_of_Licenses";

  /**
   *  Old name - accept it for backward compatibility
   */
  private static final String LI_NUMBER_OF_LICENSES_BAD = "Number of Licenses";

  /**
   * Property name: version.
   */
  public static final String LI_VERSION = "Version";

  /**
   * Property name: component name.
   */
  public static final String LI_COMPONENT = "Component";

  /**
   * Property name: start date.
   */
  public static final String LI_START_DATE = "Date";

  /**
   *  Property name: license duration (old style).
   */
  public static final String LI_DURATION_OLD = "Duration";

  /**
   * Property name: license duration in days.
   */
  public static final String LI_TRIAL = "Trial";
  
  /**
   * Property name: subscription duration in days.
   */
  public static final String LI_SUBSCRIPTION = "Subscription";

    /**
   * Property name: not for resale.
   */
  public static final String LI_NFR = "Not-For-Resale";
  
  /**
   * Property name: evaluation only.
   */
  public static final String LI_IS_EVALUATION = "EvaluationOnly";
  
  /**
   * Property name: license maintenance in days.
   */
  public static final String LI_MAINTENANCE = "Maintenance";

  /**
   * Property name: signature (the prefix SGN stands for "signature").
   */
  public static final String LI_SIGNATURE = "SGN";
  
  /**
   * Date format of the start date.
   */
  public static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("MM-dd-yyyy", Locale.US);
  
  /**
   * External location of a license
   */
  private URL licenseLocation = null;
  
  /**
   * Characters set used in license key encryption/decryption.
   */
  static final String CHAR_SET = "BADCEFGHIJKLNMOPQRSTUVWXZY0123456789 _-.@";

  /**
   * Constructor.
   * @param properties The properties containing the license configuration.
   * @exception LicenseMalformedException the license is wrong.
   */
  public LicenseInformation(Properties properties) throws LicenseMalformedException {

	// Days added to the start date to get the expire date. It stays 0 for permanent licenses,
	// whether from Duration "-" or from Maintenance, so their expire date equals the start date.
	// This matches the other constructor.
	int duration = 0;

    setRegistrationName(properties.getProperty(LI_REGISTRATION_NAME));
    setCompany(properties.getProperty(LI_COMPANY));
    
    if (properties.getProperty(LI_START_DATE) == null) {
      throw new LicenseMalformedException("Start date cannot be void");
    }
    if (properties.getProperty(LI_NUMBER_OF_LICENSES) == null) {
      throw new LicenseMalformedException("Number of licenses cannot be void");
    }
    // At least one of these six properties must be present. Which one wins is decided further
    // down: Duration first, then EvaluationOnly, Trial, Subscription, Not-For-Resale and finally
    // Maintenance.
    if (properties.getProperty(LI_DURATION_OLD) == null
    		&& properties.getProperty(LI_TRIAL)==null
    		&& properties.getProperty(LI_SUBSCRIPTION)==null
    		&& properties.getProperty(LI_NFR)==null
    		&& properties.getProperty(LI_MAINTENANCE)==null
    		&& properties.getProperty(LI_IS_EVALUATION)==null) {
      throw new LicenseMalformedException("No Trial, Subscription, NFR or Maintenance period specified");

    }
    if (properties.getProperty(LI_COMPONENT) == null) {
      throw new LicenseMalformedException("Component is not specified");
    }
    if (properties.getProperty(LI_VERSION) == null) {
      throw new LicenseMalformedException("Version is not specified");
    }
    if (properties.getProperty(LI_SIGNATURE) == null) {
      throw new LicenseMalformedException("The signature is not specified.");
    }
    signature = properties.getProperty(LI_SIGNATURE);
    try {
      // The value is trimmed before parsing against MM-dd-yyyy. setStartDate then drops any time
      // of day.
      setStartDate(DATE_FORMAT.parse(properties.getProperty(LI_START_DATE).trim()));
      numberOfLicenses = NumberParserUtil.parseInt(
          properties.getProperty(LI_NUMBER_OF_LICENSES).trim());
    } catch (ParseException ex) {
      throw new LicenseMalformedException("Unparsable date: " + properties.getProperty(LI_START_DATE));
    } catch (NumberFormatException ex) {
      throw new LicenseMalformedException("Unparsable number of licenses: " + 
          properties.getProperty(LI_NUMBER_OF_LICENSES)); 
    }
    int timePeriod = 0;
      
    String dLine;
    // The old-style Duration property takes precedence over every newer property. "-" means
    // permanent with no time limit; a number means a trial of that many days.
    if((dLine = properties.getProperty(LI_DURATION_OLD)) != null) { // old style duration property
      int license_type = 0;

      dLine = dLine.trim(); 
      try {
        if("-".equals(dLine)){
          license_type = 0;
          this.setLicenseKind(LicenseKind.PERMANENT);
        } else {
          license_type = NumberParserUtil.parseInt(dLine);
          this.setLicenseKind(LicenseKind.TRIAL);
        }
        this.setDuration(license_type);
      } catch (NumberFormatException ex2) {
        throw new LicenseMalformedException("Unparsable license duration: " + properties.getProperty(LI_DURATION_OLD));
      }
      duration = license_type;
    } else{
    	  
    	  // Boolean.parseBoolean accepts only "true", ignoring case. Any other value, such as
    	  // "yes", is treated as false, and parsing falls through to Trial and the later
    	  // properties.
    	  if(Boolean.parseBoolean(properties.getProperty(LI_IS_EVALUATION,"false"))) {
    		  duration = LICENSE_TYPE_366_DAYS;
    		  this.setDuration(duration);
    		  this.setLicenseKind(LicenseKind.EVALUATION);
    		  
    		  
    	  } else if ((dLine = properties.getProperty(LI_TRIAL)) != null) {
    		try { // got trial time period: determine the number of days
              duration = NumberParserUtil.parseInt(dLine.trim());
              this.setDuration(duration);
              this.setLicenseKind(LicenseKind.TRIAL);
    		} catch (NumberFormatException ex2) {
              throw new LicenseMalformedException("Unparsable trial duration: " + 
                  properties.getProperty(LI_TRIAL));
    		}
    	  }
    	  else if((dLine = properties.getProperty(LI_SUBSCRIPTION)) != null) {// got subscription time period: determine the number of days
    		  
    		  try {
    			  duration = NumberParserUtil.parseInt(dLine);
    			  this.setDuration(duration);
    			  this.setLicenseKind(LicenseKind.SUBSCRIPTION);
    		  } catch (NumberFormatException ex2) {
                  throw new LicenseMalformedException("Unparsable license subscription: " + properties.getProperty(LI_SUBSCRIPTION));
        		}
    	   
    		  
    	  }
    	  else if(properties.getProperty(LI_NFR) != null){//got NfR license
    		  this.setLicenseKind(LicenseKind.NOT_FOR_RESALE);
    		  duration = LICENSE_NFR_366_DAYS;
    		  this.setDuration(duration);
    	  }
    	  else {
    		  try {      
    			  // The maintenance days go only into the duration field. The local duration stays
    			  // 0, so the expire date is not extended.
    			  timePeriod = NumberParserUtil.parseInt(properties.getProperty(LI_MAINTENANCE).trim());
                 
                  this.setDuration(timePeriod);
                  this.setLicenseKind(LicenseKind.PERMANENT);
              } catch (NumberFormatException ex2) {
                throw new LicenseMalformedException("Unparsable license maintenance: " + properties.getProperty(LI_MAINTENANCE));
              }
    	  }
    	  
    }
      
    List<String> presumedComponentLabelsList =  
        StringListUtil.extractStringList(properties.getProperty(LI_COMPONENT), true, false, null);
    setComponents(presumedComponentLabelsList);
    // Only the first version entry is kept. For old-style licenses, store() writes the same
    // version once per component, so every entry is equal.
    setVersion((String)StringListUtil.extractStringList(properties.getProperty(LI_VERSION), 
        true, false, null).get(0));
    setCategory(properties.getProperty(LI_CATEGORY));
    // This also sets startDate again. Truncating an already truncated date changes nothing.
    setExpireDate(startDate, duration);

  }

  /**
   * Constructor.
   * @param registrationName The registration name.
   * @param company The company name.
   * @param licenseKind LicenseKind enum
   * @param duration The license duration in days. Ignored for evaluation licenses.
   *  For permanent licenses it is not used for the expire date.
   * @param startDate The start date.
   * @param components List of components.
   * @param version License version.
   * @param category License category
   * @param numberOfLicenses Number of positions.
   * @exception LicenseMalformedException the license is wrong.
   */
  public LicenseInformation(
		  String registrationName, 
		  String company,
		  LicenseKind licenseKind, 
		  int duration, 
		  Date startDate,
		  List<String> components, 
		  String version,
		  String category, 
		  int numberOfLicenses) throws LicenseMalformedException {
	  
	// Evaluation licenses always last 366 days, whatever duration is passed in.
	if(licenseKind == LicenseKind.EVALUATION)
		duration = LICENSE_TYPE_366_DAYS;
	
    setRegistrationName(registrationName);
    setCompany(company);
    setLicenseKind(licenseKind);
    setDuration(duration);
    setComponents(components);
    setVersion(version);

    // strip the "SVN-" prefix from the category
    if (category.startsWith("SVN-")){
      // "SVN-Pro" becomes "Pro". category must not be null here, because startsWith is called
      // before setCategory's empty check.
      category = category.substring(4);
    }
    setCategory(category);
    // Permanent licenses keep the given duration as the maintenance period. Their expire date
    // equals the start date.
    setExpireDate(startDate, licenseKind != LicenseKind.PERMANENT?duration:0);
    
    this.numberOfLicenses = numberOfLicenses;
  }

  /**
   * This method verifies if license contains the registration name (name of the person/company for
   * which the license was purchased).
   *
   * @param registrationName 	Registration name.
   * @exception LicenseMalformedException
   */
  private void setRegistrationName(String registrationName) throws LicenseMalformedException {
    if (registrationName != null) {
      registrationName = registrationName.trim();
    }
    // The name is trimmed first, so a name of only blanks is rejected as void.
    if (registrationName == null || registrationName.length() == 0) {
      throw new LicenseMalformedException("Registration name cannot be void");
    } else {
      this.registrationName = registrationName;
    }

  }

   /**
   * This method verifies if license contains components.
   * If the components list is null or 0 length, an exception will be thrown.
   * @param components 	Component.
   * @exception LicenseMalformedException
   */
  private void setComponents(List<String> components) throws LicenseMalformedException {
    // An empty or null list is rejected. The list is kept by reference and trimmed in place, so it
    // must be mutable, and the caller sees the trimmed entries.
    if (components == null || components.size() == 0) {
	    throw new LicenseMalformedException("Components cannot be null");
    }
    for (int i = 0; i < components.size(); i++) {
      components.set(i, components.get(i).trim());
    }
    this.components = components;
  }

   /**
   *  This method sets the company name.
    *
   * @param company	Company name.
   */
  private void setCompany(String company) {
	  // A missing company becomes an empty string, so company is never null after construction.
	  if (company == null) {
	      company = "";
	    } else {
	      // Remove extra blank spaces
	      company = company.trim();
	    }
	    this.company = company;
  }

  /**
   * This method verifies if license contains the version.
   * If missing version, an exception will be thrown.
   *
   * @param version 	Version.
   * @exception LicenseMalformedException
   */
  private void setVersion(String version) throws LicenseMalformedException {
    if (version == null || version.length() == 0) {
      throw new LicenseMalformedException("Version cannot be void");
    } else {
      this.version = version.trim();
    }
  }

  /**
   * @param kind LicenseKind enum
   */
  private void setLicenseKind(LicenseKind kind) {
	  this.licenseKind = kind;
  }

  /**
   * This method sets the license duration.
   * @param duration 	Duration of license.
   */
  private void setDuration(int duration) {
    this.duration = duration;
  }

  /**
   * This method sets the start date.
   * @param startDate 	Start date.
   */
  private void setStartDate(Date startDate) {
    try {
      // Clean the date from the time of day, it is not saved in the license
      this.startDate = DATE_FORMAT.parse(DATE_FORMAT.format(startDate));
    } catch (ParseException ex) {
      this.startDate = startDate;
    }
  }

  /**
   * Set the expire date.
   * 
   * @param startDate Start date.
   * @param duration Start duration.
   */
  private void setExpireDate(Date startDate, int duration) {
    // Both constructors reach startDate through this call, so the stored start date is always
    // truncated when parsing succeeds.
    setStartDate(startDate);
    long time = this.startDate.getTime();
    if (duration > 0) {
      // The long factor avoids int overflow. 366 days is 366 * 86,400,000 = 31,622,400,000 ms,
      // above Integer.MAX_VALUE (2,147,483,647). A duration of 0 or less leaves the expire date
      // equal to the start date.
      time += duration * (1000L * 60L * 60L * 24L);
    }
    expireDate = new Date(time);
  }
  
  /**
   * This method verifies if license contains the category name.
   *
   * @param category Category name.
   * @exception LicenseMalformedException
   */
  private void setCategory(String category) throws LicenseMalformedException {
    if (category == null || category.trim().length() == 0) {
      throw new LicenseMalformedException("License category cannot be void");
    } else {
      this.category = category.trim();
    }
  }

  /**
   * Returns name.
   * @return name
   */
  public String getName() {
    return registrationName;
  }

  /**
   * Returns company.
   * @return company
   */
  public String getCompany() {
    return company;
  }

  /**
   * Returns version.
   * @return version
   */
  public String getVersion() {
    return version;
  }

  /**
   * Returns components.
   * @return components
   */
  public List<String> getComponents() {
    return components;
  }

  /**
   * Returns duration.
   * If the license kind is PERMANENT this is the maintenance period.
   * @return duration
   */
  public int getDuration() {
    return duration;
  }

  /**
   * Returns start date.
   * @return start date
   */
  public Date getStartDate() {
    return startDate;
  }
  
  /**
   * Returns the expire date.
   * @return The expire date.
   */
  public Date getExpireDate(){
    return expireDate;
  }

  /**
   * Returns the license category.
   * @return license category. 
   */
  public String getCategory() {
    return category;
  }

  /**
   * Returns a string representation of this instance.
   * @return string representation.
   */
  @Override()
  public String toString() {
    StringBuilder strb = new StringBuilder();
    strb.append("License for: ").append(registrationName).append("\n");
    strb.append("License category: ").append(category).append("\n");
    strb.append("Company: ").append(company).append("\n");
    // Permanent licenses print no kind line. The other kinds print their flag, which is always
    // true inside its own case.
    switch (licenseKind) {
    case PERMANENT: 
    	break;
    case TRIAL:
    	strb.append("IsTrial: ").append(licenseKind == LicenseKind.TRIAL).append("\n");
    	break;
    case SUBSCRIPTION:
    	strb.append("IsSubscription: ").append(licenseKind == LicenseKind.SUBSCRIPTION).append("\n");
    	break;
    case EVALUATION:
    	strb.append("IsEvaluation: ").append(licenseKind == LicenseKind.EVALUATION).append("\n");
    	break;
	case NOT_FOR_RESALE: 
		strb.append("IsNot-For-Resale: ").append(licenseKind == LicenseKind.NOT_FOR_RESALE).append("\n");
		break;
	}
    // Not-for-resale and subscription licenses print no day count. Permanent licenses label it as
    // maintenance.
    if (licenseKind != LicenseKind.NOT_FOR_RESALE && licenseKind!=LicenseKind.SUBSCRIPTION) {
      if (licenseKind != LicenseKind.PERMANENT) {
        strb.append("Duration: ");
      } else {
        strb.append("Maintenance: ");
      }
      strb.append(duration).append("\n");
    }
    strb.append("Licenses: ").append(numberOfLicenses).append("\n");
    strb.append("Components: ").append(components).append("\n");
    strb.append("Version: ").append(version).append("\n");
    strb.append("Start date: ").append(startDate).append("\n");
    strb.append("Expire date: ").append(expireDate).append("\n");

    return strb.toString();
  }

  /**
   * Returns the number of positions with wich this license is enabled
   * @return positions number
   */
  public int getNumberOfLicenses() {
    return numberOfLicenses;
  }

  /**
   * Equality method.
   * @param o22 Object for which the equality should be checked against.
   * @return true/false.
   */
  @Override()
  public boolean equals(Object o22) {
    if (!(o22 instanceof LicenseInformation)) {
      return false;
    }
    LicenseInformation object = (LicenseInformation)o22;
    // Expire date, signature and external location are left out of equality. Expire date is
    // derived from the compared start date and duration, and the kind only picks the 0 that
    // replaces the duration.
    return 
    BasicEqualer.verifyEquals(registrationName, object.registrationName) &&
    BasicEqualer.verifyEquals(company, object.company) && 
    licenseKind == object.licenseKind &&
    duration == object.duration && 
    BasicEqualer.verifyEquals(startDate, object.startDate) &&
    BasicEqualer.verifyEquals(components, object.components) && 
    BasicEqualer.verifyEquals(version, object.version) && 
    BasicEqualer.verifyEquals(category, object.category) &&
    numberOfLicenses == object.numberOfLicenses;
  }

  /**
   * Hash code method.
   * @return hash code.
   */
  @Override()
  public int hashCode() {
    // Uses only fields that equals also compares, so equal objects get equal hash codes.
    int hashCode = licenseKind.hashCode() + duration;
    if(registrationName != null){
      hashCode += registrationName.hashCode();
    }
    if(category != null){
      hashCode += category.hashCode();
    }
    return hashCode; 
  }

  /**
   * Test if the license is an old style license.
   * @param version license version
   * @param components label list
   * @return true if the version is below 10 (below 5 for "SVN-" components),
   *  false for "Diff-" components or non-numeric versions
   */
  public static boolean isOldStyleLicense(String version, List<String> components) {
	//assure that existing TEXT license keys continue to work
    boolean isOldStyleLicense = false; 
    // A version of "9" with ["Editor"] gives true, and "12" gives false. A version of "4" with
    // ["SVN-Client"] gives true. Any "Diff-" component, or a non-numeric version, gives false.
    // Only the first SVN- or Diff- component met decides.
    try {
      //old license versions are integers
      int major = NumberParserUtil.parseInt(version);
      isOldStyleLicense = (major < 10);
      for(String c : components) {
        if(c.startsWith("SVN-")) {
          isOldStyleLicense = (major < 5);
          break;
        } else if(c.startsWith("Diff-")) {
          isOldStyleLicense = false;
          break;
        } 
      }
    } catch (NumberFormatException ignore) {
    }
    return isOldStyleLicense;
  }

  /**
   * This method stores the license properties in the given Properties object.
   * @param props 
   */
  public void store(Properties props) {
    props.put(LI_REGISTRATION_NAME, registrationName);
    props.put(LI_COMPANY, company);
    props.put(LI_START_DATE, DATE_FORMAT.format(startDate));

    //assure that existing TEXT license keys continue to work
    boolean oldStyleLicense = isOldStyleLicense(version, components);

    // Old-style licenses write only Duration: the day count for trials and "-" for every other
    // kind.
    if (oldStyleLicense) {
      // assure backward compatibility 
      props.put(LI_DURATION_OLD, 
          licenseKind==LicenseKind.TRIAL? String.valueOf(duration):"-");
    } else {
      switch (licenseKind) {
	      case PERMANENT:
	    	  break;
	      case TRIAL:
	    	  props.put(LI_TRIAL, String.valueOf(duration));
	    	  break;
	      case SUBSCRIPTION:
	    	  props.put(LI_SUBSCRIPTION, String.valueOf(duration));
	    	  break;
	      case EVALUATION:
	    	  props.put(LI_IS_EVALUATION, "true");
	    	  break;
	      case NOT_FOR_RESALE:
	    	  // The stored value is always 366, matching the fixed duration used when reading.
	    	  props.put(LI_NFR, String.valueOf(LICENSE_NFR_366_DAYS));
	    	  break;
	         
      }
      if(licenseKind==LicenseKind.PERMANENT){
        props.put(LI_MAINTENANCE, String.valueOf(duration));
      } 
    }
    
    props.put(LI_NUMBER_OF_LICENSES, String.valueOf(numberOfLicenses));
    props.put(LI_CATEGORY, category);
    props.put(LI_SIGNATURE, signature);

    // Old style: components [A, B] with version "9" give Component "A, B" and Version "9, 9".
    // Otherwise Version is just "9". Reading back keeps the first entry either way.
    StringBuilder presumedComponentLabelsList = new StringBuilder();
    StringBuilder presumedComponentVersionsList = new StringBuilder();
    
    int last = components.size();
    for (int i = 0; i < last; i++) {
    	presumedComponentLabelsList.append(components.get(i));
      if (oldStyleLicense) {
        presumedComponentVersionsList.append(version);
      }
      if (i < (last - 1)) {
        presumedComponentLabelsList.append(", ");
        if (oldStyleLicense) {
          presumedComponentVersionsList.append(", ");
        }
      }
    }
    if(!oldStyleLicense){
      presumedComponentVersionsList.append(version);
    }
    
    props.put(LI_COMPONENT, presumedComponentLabelsList.toString());
    props.put(LI_VERSION, presumedComponentVersionsList.toString());
  }
  
  /**
   * Returns the version for this license, if it contains the <component>.
   * Otherwise returns null;
   * @param componentName Name of the component 
   * @return The version
   */
  public String getVersion(String componentName) {
	  String result = null;
	  // The match is exact and case-sensitive. Every component listed shares the single license
	  // version.
	  for (int i = 0; i < components.size(); i++) {
		if (components.get(i).equals(componentName)) {
			result = version;
			break;
		}
	  }
	  return result;
  }

  /**
   * Return the signature.
   * @return The signature.
   */
  public String getSignature() {
    return signature;
  }

  /**
   * Set the signature.
   * @param signature The signature to set.
   */
  public void setSignature(String signature) {
    this.signature = signature;
  }

  /**
   * Check if the license is a permanent license
   * @return true if the license is a permanent one
   */
  public boolean isPermanentLicense() {
    return licenseKind==LicenseKind.PERMANENT;
  }
  
  public boolean isEvaluationOnly(){
	  return licenseKind == LicenseKind.EVALUATION;
  }
  
  public boolean isSubscription() {
	  return licenseKind == LicenseKind.SUBSCRIPTION;
  }
  public boolean isNotForResale() {
	  return licenseKind == LicenseKind.NOT_FOR_RESALE;
  }
  
  /**
   * Check if the license is a trial one
   * @return true if the license is a trial one
   */
  public boolean isTrial() {
    return licenseKind == LicenseKind.TRIAL;
  }
  
  /**
   * Check for kind known bad names and transform them to correct ones
   * @param licenseText The original license text.
   * @return the corrected license text
   */
  public static String correctLicenseText(String licenseText){
	StringBuilder modifiedKey = new StringBuilder(licenseText);
	// Only the first occurrence of each old key is renamed. "Registration Name=X" becomes
	// "Registration_Name=X", and the text after the key is untouched.
	int index = modifiedKey.indexOf(LI_REGISTRATION_NAME_BAD + "=");
	if(index != -1){
	  modifiedKey.replace(index, index + LI_REGISTRATION_NAME_BAD.length(),
	      LicenseInformation.LI_REGISTRATION_NAME);
	}
	index = modifiedKey.indexOf(LI_NUMBER_OF_LICENSES_BAD + "=");
	if(index != -1){
	  modifiedKey.replace(index, index + LI_NUMBER_OF_LICENSES_BAD.length(),
	      LicenseInformation.LI_NUMBER_OF_LICENSES);
	}
	
	// A line break is inserted before each mark, searching forward from the previous one, so the
	// marks are expected in this order. After an insert, index points at the new '\n', so the next
	// search starts there. If a mark is missing, index becomes -1 and the next search starts from
	// the beginning.
	index = 0;
	String[] marks = new String[] {
	    LI_COMPANY + "=",
	    LI_CATEGORY + "=",
	    LI_COMPONENT + "=",
	    LI_VERSION + "=",
	    LI_NUMBER_OF_LICENSES + "=",
	    LI_START_DATE + "=",
	    LI_TRIAL + "=",
	    LI_SUBSCRIPTION + "=",
	    LI_MAINTENANCE + "=",
	    LI_DURATION_OLD + "=",
	    LI_SIGNATURE + "="
	};
	int last = marks.length;
    for (int i = 0; i < last; i++) {
      index = modifiedKey.indexOf(marks[i], index);
      if(index != -1){
        modifiedKey.insert(index, '\n');
      }
    }

	return modifiedKey.toString();
  }

  /**
   * @param licenseLocation the licenseLocation to set
   */
  public void setLicenseExternalLocation(URL licenseLocation) {
	  this.licenseLocation = licenseLocation;
  }

  /**
   * @return the licenseLocation
   */
  public URL getLicenseExternalLocation() {
	  return licenseLocation;
  }
}
