ALTER TABLE company ADD COLUMN country CHAR(2);
UPDATE company SET country = '${country}';
