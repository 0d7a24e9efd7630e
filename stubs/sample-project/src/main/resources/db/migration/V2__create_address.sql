CREATE TABLE address (id INT PRIMARY KEY, person_id INT REFERENCES person(id), city VARCHAR(100));
