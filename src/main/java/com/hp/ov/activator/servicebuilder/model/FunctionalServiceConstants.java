/*
 * Names the XML elements and attributes of a compound task file; FunctionalService uses them both
 * to read and to write that file, so changing a value changes the file format both ways.
 */
package com.hp.ov.activator.servicebuilder.model;

public interface FunctionalServiceConstants {
    
        static final String NAME = "Name";
        static final String DESCRIPTION = "Description";
        static final String NAMESPACE = "NameSpace";
        static final String SERVICE = "Task";
        static final String CALLEDSERVICE = "CalledTask";
        static final String SERVICENAME = "TaskName";
        static final String PARAM = "Param";
        static final String PARAMNAME = "name";
        static final String PARAMCTNAME = "compoundTaskName";
        static final String PARAMVALUE = "value";
        static final String TYPE = "type";
        static final String PRIVATE = "PRIVATE";
        /**
         * Used both as the namespace type attribute value and as the default namespace when none
         * is given.
         */
        static final String GLOBAL_NAMESPACE = "GLOBAL";
        static final String FUNCTIONAL_SERVICE = "CompoundTask";
}
