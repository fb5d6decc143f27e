-- Reference data loaded once by DBHelper.onCreate. One statement per line, each ending with ';'.
-- Exercise ids equal their master ids (1..18); the program catalog refers to them.
-- technique_1/technique_2 "exN" name the drawable "iexN".

-- Measures: TYPE is a MeasureType constant.
INSERT INTO measures (ID, NAME, TYPE) VALUES (1, 'weight, kg', 'Numeric');
INSERT INTO measures (ID, NAME, TYPE) VALUES (2, 'reps', 'Numeric');
INSERT INTO measures (ID, NAME, TYPE) VALUES (3, 'time', 'Temporal');
INSERT INTO measures (ID, NAME, TYPE) VALUES (4, 'grams', 'Numeric');
INSERT INTO measures (ID, NAME, TYPE) VALUES (5, 'kcal', 'Numeric');

-- Muscle groups: MASTER_ID is the key of ExpListCatalogAdapter's icon map.
INSERT INTO catalogs (ID, MASTER_ID, NAME, POSITION) VALUES (1, 321, 'Chest', 0);
INSERT INTO catalogs (ID, MASTER_ID, NAME, POSITION) VALUES (2, 330, 'Back', 1);
INSERT INTO catalogs (ID, MASTER_ID, NAME, POSITION) VALUES (3, 329, 'Deltas', 2);
INSERT INTO catalogs (ID, MASTER_ID, NAME, POSITION) VALUES (4, 327, 'Biceps', 3);
INSERT INTO catalogs (ID, MASTER_ID, NAME, POSITION) VALUES (5, 328, 'Triceps', 4);
INSERT INTO catalogs (ID, MASTER_ID, NAME, POSITION) VALUES (6, 326, 'Hips', 5);
INSERT INTO catalogs (ID, MASTER_ID, NAME, POSITION) VALUES (7, 331, 'Abs', 6);
INSERT INTO catalogs (ID, MASTER_ID, NAME, POSITION) VALUES (8, 382, 'Calves', 7);

-- Exercises: TYPE is an ExerciseType constant.
INSERT INTO exercises (ID, MASTER_ID, CATALOG_ID, NAME, TECHNIQUE_1, TECHNIQUE_2, TECHNIQUE_3, TECHNIQUE_4, IS_STRIKED, TYPE) VALUES (1, 1, 1, 'Bench press', 'ex1', 'ex1', '0', '0', 0, 'WEIGHT_AND_REPS');
INSERT INTO exercises (ID, MASTER_ID, CATALOG_ID, NAME, TECHNIQUE_1, TECHNIQUE_2, TECHNIQUE_3, TECHNIQUE_4, IS_STRIKED, TYPE) VALUES (2, 2, 1, 'Incline dumbbell press', 'ex2', 'ex2', '0', '0', 0, 'WEIGHT_AND_REPS');
INSERT INTO exercises (ID, MASTER_ID, CATALOG_ID, NAME, TECHNIQUE_1, TECHNIQUE_2, TECHNIQUE_3, TECHNIQUE_4, IS_STRIKED, TYPE) VALUES (3, 3, 1, 'Push-ups', 'ex3', 'ex3', '0', '0', 0, 'REPS');
INSERT INTO exercises (ID, MASTER_ID, CATALOG_ID, NAME, TECHNIQUE_1, TECHNIQUE_2, TECHNIQUE_3, TECHNIQUE_4, IS_STRIKED, TYPE) VALUES (4, 4, 2, 'Pull-ups', 'ex4', 'ex4', '0', '0', 0, 'REPS');
INSERT INTO exercises (ID, MASTER_ID, CATALOG_ID, NAME, TECHNIQUE_1, TECHNIQUE_2, TECHNIQUE_3, TECHNIQUE_4, IS_STRIKED, TYPE) VALUES (5, 5, 2, 'Bent-over barbell row', 'ex5', 'ex5', '0', '0', 0, 'WEIGHT_AND_REPS');
INSERT INTO exercises (ID, MASTER_ID, CATALOG_ID, NAME, TECHNIQUE_1, TECHNIQUE_2, TECHNIQUE_3, TECHNIQUE_4, IS_STRIKED, TYPE) VALUES (6, 6, 2, 'Deadlift', 'ex6', 'ex6', '0', '0', 0, 'WEIGHT_AND_REPS');
INSERT INTO exercises (ID, MASTER_ID, CATALOG_ID, NAME, TECHNIQUE_1, TECHNIQUE_2, TECHNIQUE_3, TECHNIQUE_4, IS_STRIKED, TYPE) VALUES (7, 7, 3, 'Overhead press', 'ex7', 'ex7', '0', '0', 0, 'WEIGHT_AND_REPS');
INSERT INTO exercises (ID, MASTER_ID, CATALOG_ID, NAME, TECHNIQUE_1, TECHNIQUE_2, TECHNIQUE_3, TECHNIQUE_4, IS_STRIKED, TYPE) VALUES (8, 8, 3, 'Lateral raise', 'ex8', 'ex8', '0', '0', 0, 'WEIGHT_AND_REPS');
INSERT INTO exercises (ID, MASTER_ID, CATALOG_ID, NAME, TECHNIQUE_1, TECHNIQUE_2, TECHNIQUE_3, TECHNIQUE_4, IS_STRIKED, TYPE) VALUES (9, 9, 4, 'Barbell curl', 'ex9', 'ex9', '0', '0', 0, 'WEIGHT_AND_REPS');
INSERT INTO exercises (ID, MASTER_ID, CATALOG_ID, NAME, TECHNIQUE_1, TECHNIQUE_2, TECHNIQUE_3, TECHNIQUE_4, IS_STRIKED, TYPE) VALUES (10, 10, 4, 'Hammer curl', 'ex10', 'ex10', '0', '0', 0, 'WEIGHT_AND_REPS');
INSERT INTO exercises (ID, MASTER_ID, CATALOG_ID, NAME, TECHNIQUE_1, TECHNIQUE_2, TECHNIQUE_3, TECHNIQUE_4, IS_STRIKED, TYPE) VALUES (11, 11, 5, 'Triceps pushdown', 'ex11', 'ex11', '0', '0', 0, 'WEIGHT_AND_REPS');
INSERT INTO exercises (ID, MASTER_ID, CATALOG_ID, NAME, TECHNIQUE_1, TECHNIQUE_2, TECHNIQUE_3, TECHNIQUE_4, IS_STRIKED, TYPE) VALUES (12, 12, 5, 'Dips', 'ex12', 'ex12', '0', '0', 0, 'REPS');
INSERT INTO exercises (ID, MASTER_ID, CATALOG_ID, NAME, TECHNIQUE_1, TECHNIQUE_2, TECHNIQUE_3, TECHNIQUE_4, IS_STRIKED, TYPE) VALUES (13, 13, 6, 'Squat', 'ex13', 'ex13', '0', '0', 0, 'WEIGHT_AND_REPS');
INSERT INTO exercises (ID, MASTER_ID, CATALOG_ID, NAME, TECHNIQUE_1, TECHNIQUE_2, TECHNIQUE_3, TECHNIQUE_4, IS_STRIKED, TYPE) VALUES (14, 14, 6, 'Lunges', 'ex14', 'ex14', '0', '0', 0, 'WEIGHT_AND_REPS');
INSERT INTO exercises (ID, MASTER_ID, CATALOG_ID, NAME, TECHNIQUE_1, TECHNIQUE_2, TECHNIQUE_3, TECHNIQUE_4, IS_STRIKED, TYPE) VALUES (15, 15, 6, 'Leg press', 'ex15', 'ex15', '0', '0', 0, 'WEIGHT_AND_REPS');
INSERT INTO exercises (ID, MASTER_ID, CATALOG_ID, NAME, TECHNIQUE_1, TECHNIQUE_2, TECHNIQUE_3, TECHNIQUE_4, IS_STRIKED, TYPE) VALUES (16, 16, 7, 'Crunches', 'ex16', 'ex16', '0', '0', 0, 'REPS');
INSERT INTO exercises (ID, MASTER_ID, CATALOG_ID, NAME, TECHNIQUE_1, TECHNIQUE_2, TECHNIQUE_3, TECHNIQUE_4, IS_STRIKED, TYPE) VALUES (17, 17, 7, 'Plank', 'ex17', 'ex17', '0', '0', 0, 'TIME');
INSERT INTO exercises (ID, MASTER_ID, CATALOG_ID, NAME, TECHNIQUE_1, TECHNIQUE_2, TECHNIQUE_3, TECHNIQUE_4, IS_STRIKED, TYPE) VALUES (18, 18, 8, 'Standing calf raise', 'ex18', 'ex18', '0', '0', 0, 'WEIGHT_AND_REPS');

-- Measures of each exercise, in order (index 0 labels value1, index 1 value2).
INSERT INTO exercise_measures (EXERCISE_ID, MEASURE_ID, POSITION) SELECT ID, 1, 0 FROM exercises WHERE TYPE = 'WEIGHT_AND_REPS';
INSERT INTO exercise_measures (EXERCISE_ID, MEASURE_ID, POSITION) SELECT ID, 2, 1 FROM exercises WHERE TYPE = 'WEIGHT_AND_REPS';
INSERT INTO exercise_measures (EXERCISE_ID, MEASURE_ID, POSITION) SELECT ID, 2, 0 FROM exercises WHERE TYPE = 'REPS';
INSERT INTO exercise_measures (EXERCISE_ID, MEASURE_ID, POSITION) SELECT ID, 3, 0 FROM exercises WHERE TYPE = 'TIME';

-- Preset body parameters (IS_CUSTOM 0), shown in pairs in POSITION order.
INSERT INTO body_params (ID, NAME, UNIT, IS_CUSTOM, POSITION) VALUES (1, 'Weight', 'kg', 0, 0);
INSERT INTO body_params (ID, NAME, UNIT, IS_CUSTOM, POSITION) VALUES (2, 'Height', 'cm', 0, 1);
INSERT INTO body_params (ID, NAME, UNIT, IS_CUSTOM, POSITION) VALUES (3, 'Chest', 'cm', 0, 2);
INSERT INTO body_params (ID, NAME, UNIT, IS_CUSTOM, POSITION) VALUES (4, 'Waist', 'cm', 0, 3);
INSERT INTO body_params (ID, NAME, UNIT, IS_CUSTOM, POSITION) VALUES (5, 'Hips', 'cm', 0, 4);
INSERT INTO body_params (ID, NAME, UNIT, IS_CUSTOM, POSITION) VALUES (6, 'Biceps', 'cm', 0, 5);

-- Sport food: the calendar adds and edits values through master id 1 only, so it is the one seeded. Preset names are SportFoodMapping constants.
INSERT INTO sport_foods (ID, MASTER_ID, NAME, FIRST_MEASURE_ID, FIRST_WHEEL_STEP, FIRST_MAX_WHEEL_VALUE, FIRST_PRESET_NAME, SECOND_MEASURE_ID, SECOND_WHEEL_STEP, SECOND_MAX_WHEEL_VALUE, SECOND_PRESET_NAME) VALUES (1, 1, 'Protein', 4, 5, 500, 'WEIGHT', 5, 10, 2000, 'CALORIES');
