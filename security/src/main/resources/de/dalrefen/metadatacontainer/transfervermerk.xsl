<?xml version="1.0" encoding="UTF-8"?>
<!-- Transfer note: the metadata container as HTML, plainest form; MetaDataContainer fills in the creation date. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
  <xsl:output method="html" encoding="UTF-8"/>
  <xsl:template match="/*">
    <html>
      <head><meta charset="UTF-8"/><title>Transfervermerk</title></head>
      <body>
        <h1>Transfervermerk</h1>
        <p>Erstellt am: CURRENTDATE</p>
        <table>
          <tr><td>Status</td><td><xsl:value-of select="@status"/></td></tr>
          <tr><td>Nachrichtenkennzeichen</td><td><xsl:value-of select="MessageID"/></td></tr>
          <tr><td>Eingang auf dem Server</td><td><xsl:value-of select="ServerEntryTime"/></td></tr>
          <tr><td>Nachrichtentyp</td><td><xsl:value-of select="OSCISubject"/></td></tr>
          <tr><td>Betreff</td><td><xsl:value-of select="MsgSubject"/></td></tr>
          <tr><td>Herkunftsnachweis</td><td><xsl:value-of select="VhnText"/></td></tr>
        </table>
        <xsl:for-each select="Originator">
          <h2>Absender</h2>
          <p><xsl:value-of select="EncryptionCertificate/Name"/>, <xsl:value-of select="EncryptionCertificate/Organization"/></p>
          <table>
            <xsl:for-each select="BusinessCard/*[string(.)]">
              <tr><td><xsl:value-of select="local-name()"/></td><td><xsl:value-of select="."/></td></tr>
            </xsl:for-each>
          </table>
        </xsl:for-each>
        <h2>Signaturen der Nachricht</h2>
        <xsl:for-each select="AuthorSignature">
          <xsl:call-template name="signature"/>
        </xsl:for-each>
        <h2>Anhänge</h2>
        <xsl:for-each select="OSCIContent">
          <p>Inhalt: <xsl:value-of select="OSCIContentName"/></p>
        </xsl:for-each>
        <xsl:for-each select="Attachment">
          <div>
            <p><b><xsl:value-of select="Filename"/></b>
              <xsl:if test="@container"> (in <xsl:value-of select="@container"/>)</xsl:if>
              <xsl:if test="@status">: <xsl:value-of select="@status"/></xsl:if>
              <xsl:if test="@error_message">: <xsl:value-of select="@error_message"/></xsl:if></p>
            <xsl:for-each select="SignatureProperties">
              <xsl:call-template name="signature"/>
            </xsl:for-each>
          </div>
        </xsl:for-each>
      </body>
    </html>
  </xsl:template>
  <xsl:template name="signature">
    <p>Signiert von <xsl:value-of select="X509SubjectName"/> (Aussteller <xsl:value-of select="X509IssuerName"/>,
      Seriennummer <xsl:value-of select="X509SerialNumber"/>) am <xsl:value-of select="SigningTime"/>;
      Integrität: <xsl:value-of select="@integrity"/>, Zertifikat: <xsl:value-of select="@certValidity"/>,
      qualifiziert: <xsl:value-of select="@qualifiedSignature"/>, geprüft am <xsl:value-of select="CertCheckTime"/></p>
  </xsl:template>
</xsl:stylesheet>
