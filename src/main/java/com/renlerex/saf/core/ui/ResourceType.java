/*
 * Lists resource kinds as plain constants with no fields or methods, so only their names and
 * declaration order tell them apart.
 */
package com.renlerex.saf.core.ui;

public enum ResourceType {
    BCF,
    Classification,
    ClassificationNames,
    ClassificationRules,
    CoordinationReportTemplate,
    Document,
    DWGImportSettings,
    Excel,
    Filter,
    HyperlinkTemplate,
    Image,
    InformationTakeoff,
    InformationTakeoffTemplate,
    Jar,
    Material,
    Model,
    PresentationReportTemplate,
    Role,
    Ruleset,
    RuleParameter,
    Sample,
    SRE,
    SummaryReportTemplate,
    LayoutSets;
}
