/*
 * Maps the generic external-program lifecycle onto database steps: start opens a connection, save
 * commits, exit closes the connection and delete removes the model. Each delegates to an abstract
 * hook, and the file arguments are ignored.
 */
package com.renlerex.sae.database;

import com.renlerex.sae.redox.ExternalFile;
import com.renlerex.sae.redox.ExternalProgramInterface;

public abstract class DatabaseInterface extends ExternalProgramInterface {
    @Override
    public void delete() {
        deleteModel();
    }
    @Override
    public void exit() {
        closeDatabaseConnection();
    }
    @Override
    public void save(ExternalFile file) {
        commitDatabase();
    }
    @Override
    public void start(ExternalFile file) {
        openDatabaseConnection();
    }

    public abstract void openDatabaseConnection();

    public abstract void closeDatabaseConnection();
    
    public abstract void deleteModel();

    public abstract void commitDatabase();
}
