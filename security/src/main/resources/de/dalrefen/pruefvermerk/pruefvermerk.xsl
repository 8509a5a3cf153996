<?xml version="1.0" encoding="UTF-8"?>
<!-- Prüfvermerk as XSL-FO, plainest form. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform" xmlns:fo="http://www.w3.org/1999/XSL/Format">
  <xsl:template match="/Pruefvermerk">
    <fo:root>
      <fo:layout-master-set>
        <fo:simple-page-master master-name="A4" page-height="29.7cm" page-width="21cm" margin="2cm">
          <fo:region-body/>
        </fo:simple-page-master>
      </fo:layout-master-set>
      <fo:page-sequence master-reference="A4">
        <fo:flow flow-name="xsl-region-body" font-family="Helvetica" font-size="10pt">
          <fo:block font-size="16pt" font-weight="bold" space-after="10pt">Prüfvermerk</fo:block>
          <fo:block>Erstellt am: <xsl:value-of select="Erstellungszeitpunkt"/></fo:block>
          <fo:block>Übermittlungsweg: <xsl:value-of select="Uebermittlungsweg"/></fo:block>
          <fo:block>Eingegangen am: <xsl:value-of select="Eingangszeitpunkt"/></fo:block>
          <fo:block>Nachrichtenkennzeichen: <xsl:value-of select="Nachrichtenkennzeichen"/></fo:block>
          <fo:block>Authentifizierter Absender: <xsl:value-of select="AuthentifizierteAbsender"/></fo:block>
          <fo:block>Absender: <xsl:value-of select="Absender/Name"/><xsl:if test="string(Absender/Name) and string(Absender/Organisation)"><xsl:text>, </xsl:text></xsl:if><xsl:value-of select="Absender/Organisation"/><xsl:if test="(string(Absender/Name) or string(Absender/Organisation)) and string(Absender/E-Mail)"><xsl:text>, </xsl:text></xsl:if><xsl:value-of select="Absender/E-Mail"/></fo:block>
          <fo:block>Empfänger: <xsl:value-of select="Empfaenger/Name"/><xsl:if test="string(Empfaenger/Name) and string(Empfaenger/Organisation)"><xsl:text>, </xsl:text></xsl:if><xsl:value-of select="Empfaenger/Organisation"/></fo:block>
          <fo:block>Aktenzeichen des Absenders: <xsl:value-of select="Nachricht/AbsenderAktenzeichen"/></fo:block>
          <fo:block>Aktenzeichen des Empfängers: <xsl:value-of select="Nachricht/EmpfaengerAktenzeichen"/></fo:block>
          <fo:block>Betreff: <xsl:value-of select="Nachricht/Betreff"/></fo:block>
          <fo:block font-weight="bold" space-before="10pt">Dokumente</fo:block>
          <xsl:apply-templates select="Dokument"/>
        </fo:flow>
      </fo:page-sequence>
    </fo:root>
  </xsl:template>
  <xsl:template match="Dokument|inneresDokument">
    <fo:block space-before="6pt" margin-left="{count(ancestor-or-self::inneresDokument) * 0.5}cm">
      <fo:block font-weight="bold"><xsl:value-of select="DateiName"/></fo:block>
      <xsl:apply-templates select="Signatur"/>
      <xsl:if test="string(Hinweis)"><fo:block>Hinweis: <xsl:value-of select="Hinweis"/></fo:block></xsl:if>
      <xsl:if test="string(FehlerMeldung)"><fo:block>Fehler: <xsl:value-of select="FehlerMeldung"/></fo:block></xsl:if>
      <xsl:apply-templates select="inneresDokument"/>
    </fo:block>
  </xsl:template>
  <xsl:template match="Signatur">
    <fo:block margin-left="0.5cm">Qualifiziert signiert: <xsl:value-of select="QualifiziertNachERVB"/>; signiert durch: <xsl:value-of select="SigniertDurch"/><xsl:if test="string(SigniertDurch) and string(BerufsbezogenesAttribut)"><xsl:text>, </xsl:text></xsl:if><xsl:value-of select="BerufsbezogenesAttribut"/>; am: <xsl:value-of select="SigniertAm"/>; Prüfergebnis: <xsl:value-of select="Pruefergebnis"/></fo:block>
  </xsl:template>
</xsl:stylesheet>
