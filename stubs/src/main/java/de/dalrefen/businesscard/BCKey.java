/* Stand-in for the business card library; not the library itself. */
package de.dalrefen.businesscard;

/** The keys of a business card: its Visitenkarte element and its element in the metadata container. */
public enum BCKey {
    ADDRESS("Anrede", "Salutation"), TITLE("Titel", "Title"), NAME("Name", "Surname"),
    CHRISTIANNAME("Vorname", "GivenName"), ORGANIZATION("Organisation", "Organization"),
    ORGANIZATIONUNIT("Organisationszusatz", "OrganizationUnit"), STREET("Strasse", "Street"),
    STREETNUMBER("Hausnummer", "StreetNumber"), ZIPCODE("Postleitzahl", "ZipCode"), CITY("Ort", "City"),
    FEDERAL_STATE("Bundesland", "FederalState"), COUNTRY("Land", "Country"), EMAIL("E-Mail", "EMail"),
    CELLPHONE("Mobiltelefon", "CellPhone"), PHONE("Telefon", "Phone"), FAX("Fax", "Fax"),
    USER_ID("Nutzer_ID", "UserID"), ROLE_ID("Rollen_ID", "RoleID"), EXTERNAL_ID("Externe_ID", "ExternalID"),
    USER_CERTIFICATE("Zertifikat", null), FINGERPRINT("Fingerprint", null);

    private final String bcXMLTagName;
    private final String metaDataContainerName;

    BCKey(String bcXMLTagName, String metaDataContainerName) {
        this.bcXMLTagName = bcXMLTagName;
        this.metaDataContainerName = metaDataContainerName;
    }

    public String getBCXMLTagName() {
        return bcXMLTagName;
    }

    public String getMetaDataContainerName() {
        return metaDataContainerName;
    }
}
