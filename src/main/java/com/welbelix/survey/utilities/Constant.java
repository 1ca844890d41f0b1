/*
 * Collects the server endpoint addresses as strings, along with a storage folder name, three short
 * key strings and the full text of two legal documents. Each endpoint is made by appending a bare
 * path name to one of two base URLs. Every member is a public static field with an initializer, so
 * the values are computed once, top to bottom, when the class is first initialized. The bases are
 * read from JVM system properties at that moment and then copied into each endpoint string, so
 * setting a property after the class has loaded has no effect. Because the fields are not final,
 * assigning a new base later changes only that field, not the endpoints already built from it. The
 * class declares no methods, so these fields are its whole interface.
 */
package com.welbelix.survey.utilities;

/**
 * No constructor is declared, so Java supplies a public no-argument one. An instance adds nothing,
 * since every member is static and shared by all callers.
 */
public class Constant {

    /**
     * Only baseUrlWithoutWebservice reads this prefix; the other two bases spell out their scheme
     * in their own literals, so changing the value here alters neither of them. The prefix is
     * copied during initialization, so reassigning this field later does not change
     * baseUrlWithoutWebservice either.
     */
    public static String http_protocol = "https://";
    /**
     * The trailing slash is required because every endpoint below appends a bare name with no
     * leading slash. For example, a base ending in "v1/" plus "user" gives a path ending in
     * "v1/user". Dropping the slash would run the version and the name together. The JVM system
     * property survey.baseUrl, where set, replaces this literal (it points tests at a local server).
     */
    public static String baseUrl = System.getProperty("survey.baseUrl", "https://api.surveyly.example/survey/android/v1/");
    /**
     * This is built by concatenation, so http_protocol must be declared above it. Java rejects a
     * simple-name forward reference in a static initializer. The system property
     * survey.baseUrlWithoutWebservice, where set, replaces the whole value.
     */
    public static String baseUrlWithoutWebservice = System.getProperty("survey.baseUrlWithoutWebservice", http_protocol+"survey.surveyly.example/");
    /**
     * This is a second base, separate from baseUrl. Only forgotpassword, register, sociallogin and
     * loginUrl are built from it; every other endpoint uses baseUrl. The system property
     * survey.baseUrlAccount_webservice, where set, replaces this literal.
     */
    public static String baseUrlAccount_webservice = System.getProperty("survey.baseUrlAccount_webservice", "https://api.surveyly.example/accounts/android/v1/");

    /* ---Login----*/
    public static String loginUrl = baseUrlAccount_webservice +"login";
    /**
     * Each endpoint in this group appends its name to baseUrl. With no system property set,
     * surveyor_login becomes the default base followed by surveyor_login, ending in
     * /survey/android/v1/surveyor_login. loginUrl just above uses the account base instead, so the
     * two login addresses resolve against different bases whenever the properties differ.
     */
    public static String surveyor_login = baseUrl +"surveyor_login";
    /**
     * The compiler cannot check these path names, so a misspelling in any of these strings only
     * shows up when a request is actually made with it.
     */
    public static String update_fcm = baseUrl +"update_fcm";
    public static String add_update_user_fcm = baseUrl +"add_update_user_fcm";
    public static String update_notification_details = baseUrl +"update_notification_details";
    public static String get_notification_details = baseUrl +"get_notification_details";
    public static String updateuser = baseUrl +"updateuser";
    public static String update_surveyor = baseUrl +"update_surveyor";
    public static String contactform = baseUrl +"contactform";
    /**
     * Despite the short name, this field holds a full URL (baseUrl plus user), not a user name or
     * identifier. The plain key strings are declared further down.
     */
    public static String user = baseUrl +"user";

    /* --- FOLDER NAME --- */
    public static String welbelix_survey_dir = "welbelix_survey";

    /**
     * This block depends only on baseUrl, which is initialized earlier in the file, so placing it
     * after the folder name changes no value. Moving an endpoint above baseUrl's declaration would
     * be rejected as an illegal forward reference.
     */
    public static String surveyform_copy = baseUrl +"surveyform_copy";
    public static String getTableView = baseUrl +"getTableView";
    /**
     * delete_account is built from baseUrl, not from the account base. Setting
     * survey.baseUrlAccount_webservice therefore leaves it untouched.
     */
    public static String delete_account = baseUrl+ "delete_account";
    public static String category_templates = baseUrl+ "category_templates";
    public static String downloadIndividualReportPdf = baseUrl+ "downloadIndividualReportPdf";
    public static String downloadExcel = baseUrl+ "downloadExcel";
    public static String addSurvey = baseUrl+ "addSurvey";
    public static String addQuestion = baseUrl+ "addQuestion";
    /**
     * editQuestionPostDetails and editQuestionGetDetails further down are separate paths that
     * differ only by Post and Get in the name. No HTTP method is recorded here, so the string
     * alone is what separates them.
     */
    public static String editQuestionPostDetails = baseUrl+ "editQuestionPostDetails";
    public static String deleteQuestion = baseUrl+ "deleteQuestion";
    public static String saveSkipLogic = baseUrl+ "saveSkipLogic";
    public static String updateScreenQuestionOnServer = baseUrl+ "updateScreenQuestionOnServer";
    /**
     * surveySettingsGet here and update_survey_settings near the end are both settings paths but
     * follow different naming styles, so search for both spellings when changing settings
     * requests.
     */
    public static String surveySettingsGet = baseUrl+ "surveySettingsGet";
    public static String individual_response = baseUrl+ "individual_response";
    public static String getWelcomePage = baseUrl+ "getWelcomePage";
    public static String getThankyouPage = baseUrl+ "getThankyouPage";
    /**
     * The logo and background fields form two upload/remove pairs on the same base. Within each
     * pair only the leading verb of the path differs.
     */
    public static String upload_survey_logo = baseUrl+ "upload_survey_logo";
    public static String remove_survey_logo = baseUrl+ "remove_survey_logo";
    public static String upload_survey_background = baseUrl+ "upload_survey_background";
    public static String remove_survey_background = baseUrl+ "remove_survey_background";
    public static String editQuestionGetDetails = baseUrl+ "editQuestionGetDetails";
    public static String graphReport = baseUrl+ "graphReport";
    public static String clear_all_responses = baseUrl+ "clear_all_responses";
    public static String delete_individual_response = baseUrl+ "delete_individual_response";

    /* ---- Login & registration Url---*/
    public static String forgotpassword = baseUrlAccount_webservice +"forgotpassword";
    /**
     * The heading above mentions login and registration, but categories, surveyform, getSkipLogic
     * and the two set-page fields all use baseUrl. Check each line's base rather than the section
     * heading when adding an entry here.
     */
    public static String categories = baseUrl +"categories";
    /**
     * With the default properties, register ends in /accounts/android/v1/register, under the
     * accounts path rather than the survey path used by baseUrl.
     */
    public static String register = baseUrlAccount_webservice +"register";
    public static String sociallogin = baseUrlAccount_webservice +"sociallogin";
    public static String surveyform = baseUrl +"surveyform";
    public static String getSkipLogic = baseUrl +"getSkipLogic";
    /**
     * setWelcomePage and setThankyouPage sit beside getWelcomePage and getThankyouPage above. All
     * four are concatenated from the same baseUrl value at initialization, so they always share
     * one host.
     */
    public static String setWelcomePage = baseUrl +"setWelcomePage";
    public static String setThankyouPage = baseUrl +"setThankyouPage";

    /**
     * Unlike every other endpoint in this class, this path has two segments, so with the default
     * base it ends in /v1/formsubmit/v2. The trailing v2 is part of the literal, not of the base,
     * so changing the version in survey.baseUrl leaves this v2 in place.
     */
    public static String QuestionnaireSubmitUrl = baseUrl +"formsubmit/v2";
    public static String userAlertMessages = baseUrl +"userAlertMessages";
    public static String userplan = baseUrl +"userplan";
    /**
     * surveyforms differs from surveyform above by a single letter, and the two are distinct
     * paths. Take care to pick the exact field when wiring a request.
     */
    public static String surveyforms = baseUrl +"surveyforms";
    /**
     * copySurveyForm is a separate path from surveyform_copy higher up. Both sit on the same base,
     * and nothing in this class relates them.
     */
    public static String copySurveyForm = baseUrl +"copySurveyForm";
    public static String update_ga_code_status = baseUrl +"update_ga_code_status";
    public static String plan_pricing = baseUrl +"plan_pricing";
    public static String delete_survey_form = baseUrl +"delete_survey_form";
    public static String templates = baseUrl +"templates";
    public static String update_survey_name = baseUrl +"update_survey_name";
    public static String getResponseNotifications = baseUrl +"getResponseNotifications";
    /**
     * The three response-notification fields share baseUrl and differ only by the verb at the
     * start of their path names.
     */
    public static String addResponseNotification = baseUrl +"addResponseNotification";
    public static String updateResponseNotification = baseUrl +"updateResponseNotification";
    public static String deleteResponseNotification = baseUrl +"deleteResponseNotification";
    public static String update_survey_settings = baseUrl +"update_survey_settings";

    /**
     * These three are bare strings, not URLs, and each value equals its field name. Being
     * non-final, they are not compile-time constants, so they cannot serve as switch case labels.
     */
    public static String name = "name";
    public static String email = "email";
    public static String type = "type";

    public static String termandconditions = "General\n" +
            "If you create an account on the Service, you are responsible for maintaining the security of your account and you are fully responsible for all activities that occur under the account and any other actions taken in connection with the account\n" +
            "Customer data\n" +
            "Customer data will be and will remain your property. “Customer data” means any pro\ufb01le information, data, and other content or information provided by you, directly or indirectly, to Surveyly in connection with your use of the Service, including without limitation such data, content, and information related to your business. Surveyly shall only use Customer data in accordance with Surveyly’ Privacy Policy. For the avoidance of doubt, this includes without limitation, using Customer data in aggregate form to create reports, provide and improve the Service, and provide better functionality to our customers.\n" +
            "If you remove your data (by deleting a survey, un-publishing a survey, deleting a response, downgrading an account, etc.) or cancel your account, the system will remove your data permanently from the primary database servers immediately.\n" +
            "On a nightly basis, we create a backup of all data in our system, which is retained for 7 days, after which it will be removed permanently from all our systems. This backup is for use by Northwind Labs Ltd. only in the case of disaster recovery or to maintain business operations in the case of an emergency.\n" +
            "We will not accommodate requests for restoring data from our backup systems unless there is data loss due to a system or hardware failure on our part. No Exceptions.\n" +
            "Your Content\n" +
            "\n" +
            "You Retain Ownership of Your Content. You retain ownership of all of your intellectual property rights in your Content. Surveyly does not claim ownership over any of your Content. These Terms do not grant us any licenses or rights to your Content except for the limited rights needed for us to provide the Services, and as otherwise described in these Terms.\n" +
            "Free Trial\n" +
            "We offer a 30- day trial to new users who register with the site.  The account will not be charged and the subscription will be suspended until upgraded to a paid version at the end of the free trial.\n" +
            "\n" +
            "\n" +
            "Payments/Fees and Refunds\n" +
            "You agree to pay to Surveyly any fees for each Service you purchase or use (including any overage fees), in accordance with the pricing and payment terms presented to you for that Service. Where applicable, you will be billed using the billing method you select through your account management page. Fees paid by you are non-refundable, except as provided in these Terms or when required by law. \n" +
            "\n" +
            "\n" +
            "Subscriptions. \n" +
            "Some of our Services are billed on a subscription basis (we call these “Subscriptions”). This means that you will be billed in advance on a recurring, periodic basis (each period is called a “billing cycle”). Billing cycles are typically monthly or annual, depending on what subscription plan you select when purchasing a Subscription. \n" +
            "No Refunds\n" +
            "If you cancel your subscription, you will not receive a refund or exchange for any unused time on a subscription, any license or subscription fees for any portion of the Service, any content or data associated with your account, or for anything else.\n" +
            "Use of your Personal Information\n" +
            "We may also use the information you provided us to contact your from time to time to provide you with important information, required notices and marketing promotions. It is a company policy that our customer databases remain confidential and private. We have not, will not, and won't ever sell names to \"spammers\" or other parties who would like to use our databases to advertise or solicit their products or services. Your private information is safe with us.\n" +
            "Termination\n" +
            "Surveyly may terminate your access to all or any part of the Service at any time, with or without cause, with or without notice, effective immediately. If you wish to terminate this Agreement or your Surveyly account (if you have one), you may simply discontinue using the Service. All provisions of this Agreement which by their nature should survive termination shall survive termination, including, without limitation, ownership provisions, warranty disclaimers, indemnity and limitations of liability.\n" +
            "Prohibited Uses\n" +
            "You may use our site and Services only for lawful purposes to these Terms of Use, and only for the benefit of your relationship with Northwind Labs Ltd You may not use our site or Services in any manner that:\n" +
            "breaches any applicable local, national or international law or regulation;\n" +
            "in any way, is unlawful or fraudulent, or has any unlawful or fraudulent purpose or effect;\n" +
            "harms or attempts to harm minors in any way;\n" +
            "will reproduce, duplicate, copy, reverse-engineer, sell, resell or exploit any portion of the Service, use of the Service, or access to the Service without the express written permission of Northwind Labs Ltd.\n" +
            "will abuse either verbally, physically, written or other abuse (including threats of abuse or retribution) of any Northwind Labs Ltd. customer, employee, member, or officer;\n" +
            "infringes on the rights of another in any manner.\n" +
            "Ownership Of Website Account And Security\n" +
            "You are responsible for maintaining the security of Your Content and Surveyly Account, and You are fully responsible for all activities that occur under the account and any other actions taken in connection with the Surveyly Account, including those of Your Users. You agree to immediately notify Surveyly of any unauthorized uses of the Account or any other breaches of security. Surveyly cannot and will not be liable for any loss or damage from Your failure to comply with this security obligation. You acknowledge and agree that under no circumstances will the Vendor be liable, in any way, for any acts or omissions by You, including any damages of any kind incurred as a result of such acts or omissions.\n" +
            "Proprietary/Intellectual Property\n" +
            "The Vendor retains ownership of all proprietary rights in the Service and in all trade names, trademarks and service marks associated or displayed with the Service except for those of Surveyly. You will not remove, deface or obscure any of Surveyly copyright or trademark notices and/or legends or other proprietary notices on, incorporated therein, or associated with the Service. You may not reverse engineer, reverse compile or otherwise reduce to human readable form any software associated with the Service.\n";
                    
    /**
     * Built the same way as the terms: one literal per line, "\n" pieces for blank lines, folded
     * into a single constant with the same class-file size limit. The bullet lines get their
     * indentation only from spaces and a bullet character inside the literals, and one bullet
     * continues on a further indented line. Any display that collapses whitespace will flatten
     * that layout.
     */
    public static String privacypolicy = "General\n"+
    "This Privacy Policy applies to all the services, products, apps and websites offered by Northwind Labs Ltd, hereby referred to as Surveyly, except where otherwise noted. We refer to those services, products, websites and apps collectively as the “services” in this policy. Unless otherwise noted, our services are provided by Northwind Labs Ltd. \n"+
   
    "\n"+
    "\n"+
        "Protecting your private information is our priority. This Statement of Privacy applies to Northwind Labs Ltd and its subsidiaries and governs data collection and usage. For the purposes of this Privacy Policy, unless otherwise noted, all references to Surveyly include surveyly.example/survey website, Surveyly mobile apps, and future apps and sites. By using the Surveyly site, apps, or services, you consent to the data practices described in this statement. \n"+
        
        "\n"+
        "Information we collect through our website and apps\n"+
        "\n"+
        "Registration information: You need a Surveyly account before you can use Surveyly services. When you register for an account, we collect your name, company name, phone number, email address and password.\n"+
       "\n"+
      
           "We collect the following information about you:\n"+
           "contact Information: You might provide us with your contact information, whether through use of our services, a form on our website, an interaction with our sales or support team, or a response to one of Surveyly own surveys.\n"+

           "\n"+
            "Usage information: We collect usage information about you whenever you interact with our app, websites and services. This includes which webpages you visit, what you click on and when you perform those actions. \n"+

           "\n"+
            "Device and browser data: We collect information from the device and application you use to access our services. Device data mainly means your device type,  operating system version, IP address, system information, and browser application.\n"+

           "\n"+
            "Information from page tags: We use third party tracking services that employ cookies and page tags to collect data about visitors to our websites. This data includes usage and user statistics.\n"+

           "\n"+
            "Log data: Like most websites, our servers keep log files that record data each time a device accesses those servers. The log files contain data about the nature of each access, ISP, including originating IP addresses, the pages viewed on our site (e.g., HTML pages, graphics, etc.), operating system versions, device type and timestamps.\n"+

           "\n"+
           "Referral information: If you arrive at the Surveyly website from an external source (such as a link on another website or in an email), we record information about the source that referred you to us.\n"+

           "\n"+
            "Information from third parties: We collect your personal information or data from third parties if you give permission to those third parties to share your information with us or where you have made that information publicly available online.\n"+

          "\n"+
            "\n"+
            "Billing information. \n"+
           "If you make a payment to Surveyly, we require you to provide your billing details, a name, address, email address and financial information corresponding to your selected method of payment (e.g. a credit card number and expiration date or a bank account number).\n"+

          "\n"+
           "Refund policy\n"+
            "Northwind Labs Ltd. is unable to provide refunds for a subscription to a plan which is paid on yearly basis. However, a subscription may be cancelled at any time. Subscriptions that are cancelled before the next billing period will not be provided a refund for the current billing period. Subscription cancellations will take effect immediately and may result in a loss of data and/or services related to the cancelled subscription.\n"+

          "\n"+
            "\n"+
            "Account settings. \n"+
            "You can set various preferences and personal details on pages like your account settings page. For example, your default language, time zone and communication preferences (e.g. opting in or out of receiving marketing communications from Surveyly).\n"+

            "\n"+
            "Information collected about you as a respondent: As mentioned in our terms, the response collected by the account owner/user is solely the responsibility of the account owner/user. Surveyly stores the survey data (questionnaire and responses) for the account owner/user and provide analysis tools for them to use with respect to this data. We do collect geological locations of respondent. We do collect log data (a timestamp) for when the survey response was delivered.\n"+

            "\n"+
            "We use the information about you as a respondent: In order to provide our services to the Surveyly account owner/user, we store the responses that are collected on our platform and on our servers. Surveyly does not use any of the collected information about the respondent for its own purposes.\n"+
           "However, we use the log data for the following reasons:\n"+
             "     • To monitor abuse and troubleshoot\n"+
               "     • To track behaviour at the aggregate/anonymous level to identify and understand \n"+
                 "        trends in the various interactions with our services\n"+
                 "     • To fix bugs and troubleshoot product functionality\n"+

            "\n"+
            "\n"+
            "Testimonials\n"+
            "We display personal testimonials of satisfied customers on our site in addition to other endorsements. With your consent, we may post your testimonial along with your name. If you wish to update or delete your testimonial, you can contact us at support@surveyly.example \n"+

            "\n"+
            "Changes in this privacy statement\n"+
           "we are constantly improving our services and expanding our business, If we decide to change our privacy policy, we will post those changes to this privacy statement and other places we deem appropriate so that you are aware of what information we collect, how we use it, and under what circumstances, if any, we disclose it. We reserve the right to modify this privacy statement at any time, so please review it frequently. If we make material changes to this policy, we will notify you here, by email, or by means of a notice on our homepage prior to the change becoming effective.\n"+

            "\n"+
            "contact Information \n"+

            "\n"+
            "Surveyly  welcomes your questions or comments regarding this Statement of Privacy. If you believe that Surveyly  has not adhered to this Statement, please contact Surveyly at: \n"+

            "\n"+
            "Northwind Labs Ltd\n"+
            "Surveyly\n"+
            "1 Example Street\n"+
            "Sample Block, Example District\n"+
            "Example City,Country\n"+
            "000000\n"+
            "  \n"+
           "Email Address: \n"+
           "info@surveyly.example \n"+

            "\n";

}
