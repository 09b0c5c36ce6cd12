package com.renlerex.saf.plugins.itoplugin.data;

import com.google.common.collect.HashMultimap;
import com.google.common.collect.Multimap;
import com.renlerex.sae.redox.Entity;
import com.renlerex.saf.plugins.classificationplugin.Classification;
import com.renlerex.saf.plugins.classificationplugin.ClassificationPlugin;
import com.renlerex.saf.plugins.classificationplugin.ClassificationReference;
import com.renlerex.sai.pmi.IComponent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

class ClassificationColumnUtils {

    /**
     * Helper class that represents a compound "value" to sort on instead of plain string.
     */
    static class ClassificationAndName
            implements Comparable<ClassificationAndName> {

        ClassificationAndName( String classification, String classificationName, int column ) {
            super();
            this.classification = classification;
            this.classificationName = classificationName;
            this.column = column;
        }

        /**
         * Column is part of identity, so the same name reached through two columns gives two
         * distinct keys.
         */
        @Override
        public int hashCode() {
            final int prime = 31;
            int result = 1;
            result = prime * result + ( ( this.classification == null ) ? 0 : this.classification.hashCode() );
            result = prime * result + ( ( this.classificationName == null ) ? 0 : this.classificationName.hashCode() );
            result = prime * result + this.column;
            return result;
        }

        @Override
        public boolean equals( Object obj ) {
            if ( this == obj )
                return true;
            if ( obj == null )
                return false;
            if ( getClass() != obj.getClass() )
                return false;
            ClassificationAndName other = (ClassificationAndName)obj;
            if ( this.classification == null ) {
                if ( other.classification != null )
                    return false;
            } else if ( !this.classification.equals( other.classification ) )
                return false;
            if ( this.classificationName == null ) {
                if ( other.classificationName != null )
                    return false;
            } else if ( !this.classificationName.equals( other.classificationName ) )
                return false;
            if ( this.column != other.column )
                return false;
            return true;
        }

        @Override
        public String toString() {
            return this.classification + ";" + this.classificationName + ";" + this.column;
        }

        /**
         * @return name of classification (i.e. Renlerex Simple Classification).
         */
        String getClassification() {
            return this.classification;
        }

        /**
         * @return name of classification name (i.e. Carpentry)
         */
        String getClassificationName() {
            return this.classificationName;
        }

        int getColumn() {
            return this.column;
        }

        private String classification;
        private String classificationName;
        private int column;

        /**
         * Orders by classification, then by name, joined with ';'. Column is not compared, so
         * entries from different columns with equal names compare as 0 even though equals treats
         * them as different.
         */
        @Override
        public int compareTo( ClassificationAndName o ) {
            return ( this.classification + ";" + this.classificationName ).compareTo( o.classification + ";" + o.classificationName );
        }

    }

    /**
     * Find classification columns which have only one classification name per a table cell.
     */
    static List<Integer> getOneRowClassificationColumns( ArrayList<ItoColumn> columns ) {
        // Picks ClassificationColumns whose isValuesToOneRow() is false, that are used in grouping
        // and whose classification is currently loaded. It returns their indexes into columns in
        // ascending order.
        ArrayList<Integer> indexes = new ArrayList<Integer>();
        for ( int i = 0; i < columns.size(); ++i ) {
            ItoColumn column = columns.get( i );

            if ( column instanceof ClassificationColumn &&
                 !( (ClassificationColumn)column ).isValuesToOneRow() &&
                 column.isUsedInGrouping() ) {
                String classificationSpec = ((ClassificationColumn)column).getClassification();
                Classification classification = ClassificationPlugin.getInstance().getClassification( classificationSpec );
                if ( classification != null ) {
                    indexes.add( i );
                }
            }
        }
        return indexes;
    }

    /**
     * @param columns a list of columns.
     * @param oneRowColumns list of indexes that are classification columns in 'one row' mode from 'columns'.
     * @param components components to be splitted by the classification combinations.
     *
     * @return A Multimap that contains all the classification/classification name combinations of given
     *         classification columns as keys, and as a value a list of components that have those combinations.
     */
    static Multimap<List<ClassificationAndName>, IComponent> findComponentCombinations( ArrayList<ItoColumn> columns,
                                                                                        List<Integer> oneRowColumns,
                                                                                        ArrayList<IComponent> components ) {
        HashMultimap<List<ClassificationAndName>, IComponent> classificationToComponents =
                                                                         HashMultimap.create();

        // The classifications are resolved again here. Every index in oneRowColumns must still
        // resolve, because a null entry fails at getClassifications below.
        Classification[] classifications = new Classification[oneRowColumns.size()];
        int i = 0;
        for ( Integer c: oneRowColumns ) {
            ClassificationColumn column = (ClassificationColumn)columns.get( c );
            String classificationSpec = column.getClassification();
            Classification classification = ClassificationPlugin.getInstance().getClassification( classificationSpec );
            classifications[i++] = classification;
        }

        for ( IComponent component: components ) {
            ArrayList<ClassificationAndName> classificationAndNames = new ArrayList<ClassificationAndName>();
            for ( int j = 0; j < classifications.length; ++j ) {
                Classification classification = classifications[j];
                // A component with several names in a column adds one entry per name, so it can
                // match several permutations. Null becomes an UNCLASSIFIED entry so unclassified
                // components still form a group. An empty array adds nothing for this column.
                String[] classificationNames = classification.getClassifications( (Entity)component );
                if ( classificationNames != null ) {
                    for ( String name: classificationNames ) {
                        ClassificationAndName key = new ClassificationAndName( classification.getName(), name, oneRowColumns.get( j ) );
                        classificationAndNames.add( key );
                    }
                } else {
                    ClassificationAndName key = new ClassificationAndName( classification.getName(),
                                                          ClassificationReference.UNCLASSIFIED.getName(), oneRowColumns.get( j ) );
                    classificationAndNames.add( key );
                }
            }

            // Components with an identical entry list share one key, and HashMultimap stores each
            // component once per key.
            classificationToComponents.put( classificationAndNames, component );
        }

        return classificationToComponents;
    }

    /**
     * @param list the classification/classification name combinations to be mapped per column they came from.
     * @return the same combinations as given but mapped to their respective columns in a multimap.
     */
    static HashMultimap<Integer, ClassificationAndName> getColumnToClassificationAndNameMapping(
                                                               Collection<ClassificationAndName> list ) {
        HashMultimap<Integer, ClassificationAndName> map = HashMultimap.create();

        for ( ClassificationAndName classificationAndName: list ) {
            int column = classificationAndName.getColumn();
            map.put( column, classificationAndName );
        }

        return map;
    }

    /**
     * Recursive method that <b>sorts</b> and creates all the unique permutations of <b>list</b> of field
     * combinations.
     * @param columns list of columns indexes to be used for permuating, and only for them (rest are filtered out).
     * @param columnToClassificationNameMap Contains all collected classification/classification name
     *        combinations for all necessary columns.
     * @param permutations the return object that the permutations are put in.
     * @param currentRow the list that contains the permutation created so far by the recursion of this method.
     */
    static void createClassificationAndNamePermutations( List<Integer> columns,
                                                 HashMultimap<Integer, ClassificationAndName> columnToClassificationNameMap,
                                                 List<List<ClassificationAndName>> permutations,
                                                 List<ClassificationAndName> currentRow ) {
        // No columns gives no rows at all, not one empty row.
        if ( columns.isEmpty() ) {
            return;
        }

        // Top-level call: open the first row.
        if ( currentRow == null ) {
            currentRow = new ArrayList<ClassificationAndName>( columns.size() );
            permutations.add( currentRow );
        }

        int prefixSize;

        Integer column = columns.get( 0 );
        // HashMultimap returns an empty set for a column without entries. The loop then adds
        // nothing and the row keeps only its prefix.
        Set<ClassificationAndName> nameSet = columnToClassificationNameMap.get( column );
        ClassificationAndName[] classificationAndNames = nameSet.toArray( new ClassificationAndName[nameSet.size()] );

        // Sorting makes rows come out in classification/name order within each column.
        Arrays.sort( classificationAndNames );

        prefixSize = currentRow.size();

        // Rows are every combination of one entry per column. For A {a1,a2} and B {b1,b2}, the
        // first row fills to [a1,b1]. After b1 a new row [a1] fills to [a1,b2]. After a1 a new row
        // [] fills to [a2,b1], then [a2] fills to [a2,b2], giving four rows.
        for ( int j = 0; j < classificationAndNames.length; ++j ) {
            ClassificationAndName classificationAndName = classificationAndNames[j];
            currentRow.add( classificationAndName );

            createClassificationAndNamePermutations( columns.subList( 1, columns.size() ),
                                                     columnToClassificationNameMap,
                                                     permutations, currentRow );

            // No row is opened after the last entry, because the calling level opens the next one.
            if ( j < classificationAndNames.length - 1 ) {
                // Rest of the prefix row after classification field A, should be retained.
                List<ClassificationAndName> newRow = new ArrayList<ClassificationAndName>( columns.size() );
                for ( int k = 0; k < prefixSize; ++k ) {
                    ClassificationAndName cn = currentRow.get( k );
                    newRow.add( cn );
                }
                permutations.add( newRow );
                // Only this level switches rows. The caller keeps its own reference and copies its
                // shorter prefix from it.
                currentRow = newRow;
            }

        }
    }

    /**
     * @param permutation one row of permutation to search for (a set of classification/classification name combinations).
     * @param componentCombinations lookup table of all components and their classification combinations.
     * @return components whose classification combinations contain all of the given permutation.
     */
    static Collection<IComponent> findComponentsWithPermutation(List<ClassificationAndName> permutation,
                                                        Multimap<List<ClassificationAndName>, IComponent> componentCombinations) {
        HashSet<IComponent> components = new HashSet<IComponent>();

        // A key matches when it holds every entry of the permutation in any order, with extra
        // entries allowed. The set drops components found under several keys.
        for ( List<ClassificationAndName> key: componentCombinations.keySet() ) {
            if ( key.containsAll( permutation ) ) {
                components.addAll( componentCombinations.get( key ) );
            }
        }

        return components;
    }

}
