/*
 * Holds the resource bundle name, message keys, XML context path and schema file name that the ZIP
 * descriptions, signal reasons and marshaller share.
 */
package de.dalrefen.verfication.zip;

import bos.vr.profile.v1_0.zip.ObjectFactory;

interface ZIPConstants {

    static final String RESOURCE_BUNDLE_BASENAME = "de.dalrefen.verfication.zip.messages";
    static final String DOCTYPE = "de.dalrefen.verfication.zip.DOCTYPE";
    
    static final String ZIPENTRY_WITHOUTCONTENT = "de.dalrefen.verfication.zip.cmsZipEntryWihtoutContent";
    
    static final String ZIP_CONTEXT_PATH = ObjectFactory.class.getPackage().getName();
    static final String ZIP_SCHEMA_PATH = "bos-vr-profile-zip-v1.0.xsd";
    
}
