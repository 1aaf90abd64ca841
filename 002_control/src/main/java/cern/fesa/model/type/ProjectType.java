package cern.fesa.model.type;

/**
 * The kinds of FESA projects: a class project holds a design, a deploy-unit project a deploy unit and its instances.
 */
public enum ProjectType {
    CLASS_PROJECT,
    DEPLOY_UNIT_PROJECT
}
